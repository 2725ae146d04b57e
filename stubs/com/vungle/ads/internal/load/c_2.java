// Stand-in for a Vungle ads SDK loader (obfuscated internal.load.c_2; the SDK is not served): loads no ad, its posted work does nothing.
package com.vungle.ads.internal.load;

public class c_2 {

    public static void a(c_2 loader) {
    }
}
