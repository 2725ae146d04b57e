// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.l.q_2, Log; the SDK is not served): writes to the Android log.
package com.applovin.exoplayer2.l;

import android.util.Log;

public final class q_2 {

    private q_2() {
    }

    /** Logs a warning. */
    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
