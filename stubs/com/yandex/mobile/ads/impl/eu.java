// Stand-in for a Yandex Mobile Ads SDK internal class (obfuscated impl.eu; the SDK is not served): holds nothing.
package com.yandex.mobile.ads.impl;

public class eu {

    /** An item of the ad's view model. */
    public static class g_2 {
    }
}
