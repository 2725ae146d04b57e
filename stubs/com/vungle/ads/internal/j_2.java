// Stand-in for a Vungle ads SDK internal class (obfuscated internal.j_2; the SDK is not served): its posted callbacks do nothing.
package com.vungle.ads.internal;

public class j_2 {

    public static void b(j_2 target) {
    }

    public static void d(j_2 target) {
    }
}
