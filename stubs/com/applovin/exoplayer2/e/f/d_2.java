// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.e.f.d_2, an MP3 extractor; the SDK is not served): reads no frames.
package com.applovin.exoplayer2.e.f;

public final class d_2 {

    private d_2() {
    }

    /** Whether an ID3 frame is wanted (the extractor's frame filter); the stand-in wants none. */
    public static boolean f(int majorVersion, int id0, int id1, int id2, int id3) {
        return false;
    }
}
