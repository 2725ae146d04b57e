/*
 * Dialog button handler that dismisses the dialog, whichever button was pressed, and then
 * recreates the activity so the screen is built again.
 */
package app.ui;

import android.content.DialogInterface;

public final class RecreateOnDismissListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public RecreateOnDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        BaseActivity activity = this.activity;
        activity.getClass();

        dialogInterface.dismiss();

        activity.recreate();
    }
}
