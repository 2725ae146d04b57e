// Stand-in for a Yandex mobile ads mediation class (obfuscated banner.d_2; the SDK is not served): loads no ad.
package com.monetization.ads.mediation.banner;

public class d_2 {
}
