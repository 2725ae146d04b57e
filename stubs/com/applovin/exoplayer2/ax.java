// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.ax; the SDK is not served): restored from a Bundle, holds nothing.
package com.applovin.exoplayer2;

import android.os.Bundle;

public final class ax implements g_2 {

    /** Restores an instance from the Bundle; the stand-in keeps none of its values. */
    public static ax c(Bundle bundle) {
        return new ax();
    }
}
