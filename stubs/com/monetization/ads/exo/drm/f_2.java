// Stand-in for Yandex mobile ads' shaded ExoPlayer DRM event dispatcher (obfuscated exo.drm.f_2; the SDK is not served): dispatches nothing.
package com.monetization.ads.exo.drm;

public class f_2 {

    /** A listener of the dispatcher's events. */
    public interface a_2 {

        static void f(a_2 listener, f_2 dispatcher) {
        }
    }
}
