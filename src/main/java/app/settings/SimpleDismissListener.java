/*
 * Dialog button listener whose only action is to dismiss the dialog that fired it.
 */
package app.settings;

import android.content.DialogInterface;

public final class SimpleDismissListener implements DialogInterface.OnClickListener {

    public SimpleDismissListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
