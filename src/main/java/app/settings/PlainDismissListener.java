/*
 * Button listener that only dismisses its dialog, whichever button was pressed.
 */
package app.settings;

import android.content.DialogInterface;

public final class PlainDismissListener implements DialogInterface.OnClickListener {

    public PlainDismissListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
