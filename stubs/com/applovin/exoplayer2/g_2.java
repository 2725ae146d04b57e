// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.g_2, Bundleable; the SDK is not served): an object that can be restored from a Bundle.
package com.applovin.exoplayer2;

import android.os.Bundle;

public interface g_2 {

    /** Restores an instance from a Bundle (Bundleable.Creator). */
    interface a_2 {
        g_2 fromBundle_2(Bundle bundle);
    }
}
