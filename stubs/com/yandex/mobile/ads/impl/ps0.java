// Stand-in for a Yandex Mobile Ads SDK internal class (obfuscated impl.ps0; the SDK is not served): loads no ad, clicks do nothing.
package com.yandex.mobile.ads.impl;

import android.view.View;

public class ps0 {

    /** A click on an item of the ad: nothing happens here. */
    public static void c(ps0 ad, eu.g_2 item, View view) {
    }
}
