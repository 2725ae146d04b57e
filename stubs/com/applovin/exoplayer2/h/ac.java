// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.h.ac; the SDK is not served): restored from a Bundle, holds nothing.
package com.applovin.exoplayer2.h;

import android.os.Bundle;

import com.applovin.exoplayer2.g_2;

public final class ac implements g_2 {

    /** Restores an instance from the Bundle; the stand-in keeps none of its values. */
    public static ac b(Bundle bundle) {
        return new ac();
    }
}
