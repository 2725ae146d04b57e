/*
 * Dialog button listener that dismisses the dialog whatever its kind. The kind selects among three
 * branches that all end in the same dismissal.
 */
package app.settings;

import android.content.DialogInterface;

import com.valrato.water.alarm.ui.AccountActivity;
import com.valrato.water.alarm.ui.team.PublicNameActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final int kind;

    /**
     * DeleteDataConfirmFragment passes 1 for its cancel button.
     */
    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                String tag = AccountActivity.TAG;
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            default:
                int requestCode = PublicNameActivity.REQUEST_CODE;
                dialog.dismiss();
                break;
        }
    }
}
