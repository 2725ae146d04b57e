package target;

import android.content.DialogInterface;

import app.support.ViewHelper;

/**
 * Cancel button of the number picker: the keyboard goes, and the dialog closes without a value,
 * which onDismiss reports as cancelled.
 */
public final class VolumeCancelListener implements DialogInterface.OnClickListener {

    public final NumberPickerDialog dialog;

    public VolumeCancelListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Hides the keyboard while the input is still attached, before the dialog goes.
        ViewHelper.hideKeyboard(dialog.volumeInput);
        // A null result is what onDismiss reports as cancelled, so a value typed before this is
        // dropped.
        dialog.result = null;
        dialogInterface.dismiss();
    }
}
