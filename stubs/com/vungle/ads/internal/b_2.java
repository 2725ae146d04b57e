// Stand-in for a Vungle ads SDK internal class (obfuscated internal.b_2, an ad's internal state; the SDK is not served): loads no ad, its callbacks do nothing.
package com.vungle.ads.internal;

import com.vungle.ads.VungleError;

public class b_2 {

    /** The ad's posted callbacks. */
    public static final class a {

        private a() {
        }

        public static void a(b_2 ad) {
        }

        /** A load failure; none occurs here. */
        public static void e(b_2 ad, VungleError error) {
        }
    }
}
