// Stand-in for a Vungle ads SDK presenter (obfuscated internal.presenter.h_2; the SDK is not served): no ad is shown, so its dialog's button only closes the dialog.
package com.vungle.ads.internal.presenter;

import android.content.DialogInterface;

public class h_2 {

    /** A button of the presenter's dialog was clicked. */
    public static void a(h_2 target, DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
