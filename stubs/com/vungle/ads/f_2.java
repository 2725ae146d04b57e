// Stand-in for a Vungle ads SDK internal class (obfuscated f_2; the SDK is not served): loads no ad, its callbacks do nothing.
package com.vungle.ads;

public class f_2 {

    /** A posted step of the ad on its executor: nothing runs here. */
    public static void b(com.vungle.ads.internal.executor.i_2 executor) {
    }
}
