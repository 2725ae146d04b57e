// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.l.w_2, a network type observer; the SDK is not served): observes nothing.
package com.applovin.exoplayer2.l;

public class w_2 {

    /** Told of network type changes. */
    public interface b_2 {
    }

    /** Tells a listener the current network type; the stand-in has none to tell. */
    public static void a(w_2 observer, b_2 listener) {
    }
}
