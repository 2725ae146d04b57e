// Stand-in for a Yandex mobile ads mediation class (obfuscated banner.e_2; the SDK is not served): its posted callback does nothing.
package com.monetization.ads.mediation.banner;

public class e_2 {

    public static void b(d_2 adapter) {
    }
}
