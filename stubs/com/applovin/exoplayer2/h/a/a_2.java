// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.h.a.a_2; the SDK is not served): restored from a Bundle, holds nothing.
package com.applovin.exoplayer2.h.a;

import android.os.Bundle;

import com.applovin.exoplayer2.g_2;

public final class a_2 implements g_2 {

    /** Restores an instance from the Bundle; the stand-in keeps none of its values. */
    public static com.applovin.exoplayer2.h.a.a_2 b(Bundle bundle) {
        // Named in full: inside this class, a_2 alone is the inherited g_2.a_2.
        return new com.applovin.exoplayer2.h.a.a_2();
    }
}
