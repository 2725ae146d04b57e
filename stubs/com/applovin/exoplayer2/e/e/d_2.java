// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.e.e.d_2, a format extractor; the SDK is not served): plays nothing.
package com.applovin.exoplayer2.e.e;

import com.applovin.exoplayer2.e.h_2;

public final class d_2 {

    private d_2() {
    }

    /** The format's extractors; the stand-in plays nothing, so there are none. */
    public static h_2[] i() {
        return new h_2[0];
    }
}
