// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.m.o_2; the SDK is not served): restored from a Bundle, holds nothing.
package com.applovin.exoplayer2.m;

import android.os.Bundle;

import com.applovin.exoplayer2.g_2;

public final class o_2 implements g_2 {

    /** Restores an instance from the Bundle; the stand-in keeps none of its values. */
    public static o_2 b(Bundle bundle) {
        return new o_2();
    }
}
