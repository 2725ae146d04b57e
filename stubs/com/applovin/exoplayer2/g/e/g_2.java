// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.g.e.g_2, an ID3 decoder; the SDK is not served): decodes nothing.
package com.applovin.exoplayer2.g.e;

public final class g_2 {

    private g_2() {
    }

    /** Picks the ID3 frames to decode (FramePredicate). */
    public interface a_2 {
        boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3);
    }

    /** The decoder's default frame filter; the stand-in decodes no frames. */
    public static boolean c(int majorVersion, int id0, int id1, int id2, int id3) {
        return false;
    }
}
