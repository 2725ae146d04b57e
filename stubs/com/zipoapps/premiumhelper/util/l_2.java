// Stand-in for ZipoApps PremiumHelper's e-mail helper (obfuscated name; not served): opens a mail app.
package com.zipoapps.premiumhelper.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class l_2 {

    private l_2() {
    }

    /** Starts an e-mail to address with subject; without a mail app it only logs. */
    public static void d(Context context, String address, String subject) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address == null ? "" : address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("PremiumHelper", "no mail app for " + address, e);
        }
    }
}
