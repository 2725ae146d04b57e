// Stand-in for ZipoApps PremiumHelper's static helpers (obfuscated name; billing, not served): answers unpaid.
package com.zipoapps.premiumhelper;

import android.content.Context;

import com.zipoapps.premiumhelper.util.l_2;

public final class d_2 {

    private d_2() {
    }

    /** Ignore the next app start: leaving for a dialog or another app shows no relaunch screen. */
    public static void a() {
        e_2.a_2.a().n.g = true;
    }

    /** Whether there is an active purchase: false unless a test set it (PremiumStatus). */
    public static boolean b() {
        return PremiumStatus.hasActivePurchase();
    }

    public static final class a_2 {
        private a_2() {
        }

        /** Contact support: an e-mail to the configured support address. */
        public static void b(Context context) {
            if (context == null) {
                return;
            }
            e_2 helper = e_2.a_2.a();
            l_2.d(context, helper.i.h(c9.b_2.SUPPORT_EMAIL), "Support");
        }
    }
}
