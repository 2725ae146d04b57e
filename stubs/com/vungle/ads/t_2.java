// Stand-in for a Vungle ads SDK internal class (obfuscated t_2; the SDK is not served): loads no ad, its callbacks do nothing.
package com.vungle.ads;

import android.view.View;

public class t_2 {

    /** A click on the ad's view; no ad is shown here. */
    public static void e(t_2 ad, View view) {
    }

    /** The ad's posted callbacks. */
    public static final class b {

        private b() {
        }

        public static void d(t_2 ad) {
        }

        public static void e(t_2 ad) {
        }
    }
}
