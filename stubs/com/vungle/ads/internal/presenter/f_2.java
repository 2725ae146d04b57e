// Stand-in for a Vungle ads SDK presenter (obfuscated presenter.f_2; the SDK is not served): shows no ad, its callbacks do nothing.
package com.vungle.ads.internal.presenter;

public class f_2 {

    public static void f(f_2 presenter) {
    }

    public static void g(f_2 presenter) {
    }
}
