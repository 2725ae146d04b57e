// Stand-in for ZipoApps PremiumHelper's link helper (obfuscated name; not served): opens a web page.
package com.zipoapps.premiumhelper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class F_2 {

    private F_2() {
    }

    /** Opens url in a browser; an empty url or no browser only logs. */
    public static void m(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            Log.w("PremiumHelper", "no page to open: " + url);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("PremiumHelper", "no browser for " + url, e);
        }
    }
}
