// Stand-in for a Vungle ads SDK internal class (obfuscated j_2; the SDK is not served): loads no ad, its callbacks do nothing.
package com.vungle.ads;

public class j_2 {

    /** The ad's posted callbacks. */
    public static final class a {

        private a() {
        }

        public static void a(j_2 ad) {
        }

        public static void d(j_2 ad) {
        }
    }
}
