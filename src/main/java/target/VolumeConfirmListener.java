package target;

import android.view.View;

/**
 * Confirm button of the number picker: checks and takes the entered value (kind 0).
 */
public final class VolumeConfirmListener implements View.OnClickListener {

    public final NumberPickerDialog dialog;
    public final int kind;

    public VolumeConfirmListener(NumberPickerDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // kind is not read; every confirm goes to confirmValue.
        dialog.confirmValue();
    }
}
