// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.v_2; the SDK is not served): restored from a Bundle, holds nothing.
package com.applovin.exoplayer2;

import android.os.Bundle;

public final class v_2 implements g_2 {

    /** Restores an instance from the Bundle; the stand-in keeps none of its values. */
    public static v_2 b(Bundle bundle) {
        return new v_2();
    }
}
