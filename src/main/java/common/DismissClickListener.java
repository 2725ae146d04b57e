package common;

import android.content.DialogInterface;

/**
 * Dialog button listener that only closes the dialog; the kind tells which dialog's button it
 * serves (1: the number picker's confirm button, whose click onStart replaces).
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog whatever button was pressed. Neither which nor kind changes that.
        dialog.dismiss();
    }
}
