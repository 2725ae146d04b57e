// Stand-in for ZipoApps PremiumHelper under its obfuscated name (billing, not served): the same shared helper, unpaid.
package com.zipoapps.premiumhelper;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import c9.b_2;

public final class e_2 extends PremiumHelper {

    /** Configuration: {@code i.h(param)} answers a configured value. */
    public final b_2 i = new b_2();

    /** App-start gate: {@code n.g} set means the next return to the app shows no relaunch screen. */
    public final AppStartGate n = new AppStartGate();

    /** Rate-us flow: {@code o.f(fm, theme, source, onComplete)}. */
    public final RateHelper o = new RateHelper();

    e_2() {
    }

    /** Companion: {@code e_2.a_2.a()} is PremiumHelper.getInstance(). */
    public static final class a_2 {
        private a_2() {
        }

        public static e_2 a() {
            return (e_2) PremiumHelper.getInstance();
        }
    }

    public static final class AppStartGate {
        public boolean g;
    }

    public static final class RateHelper {

        /**
         * Shows the rate dialog ({@link com.zipoapps.premiumhelper.ui.rate.e_2}) unless the
         * fragment manager has already saved its state; onComplete runs when nothing is shown.
         */
        public void f(FragmentManager fragmentManager, int theme, String source, Runnable onComplete) {
            if (fragmentManager == null || fragmentManager.isStateSaved()) {
                Log.d("PremiumHelper", "rate dialog not shown (" + source + ")");
                if (onComplete != null) {
                    onComplete.run();
                }
                return;
            }
            com.zipoapps.premiumhelper.ui.rate.e_2 dialog = new com.zipoapps.premiumhelper.ui.rate.e_2();
            dialog.setOnComplete(onComplete);
            dialog.show(fragmentManager, "RATE_DIALOG");
        }
    }
}
