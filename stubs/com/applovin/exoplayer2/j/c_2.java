// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.j.c_2, track selection parameters; the SDK is not served): restored from a Bundle, holds nothing.
package com.applovin.exoplayer2.j;

import android.os.Bundle;

import com.applovin.exoplayer2.g_2;

public class c_2 {

    /** Parameters restored from a Bundle. */
    public static final class c_3 implements g_2 {

        public static c_3 d(Bundle bundle) {
            return new c_3();
        }
    }

    /** An override restored from a Bundle. */
    public static final class e_2 implements g_2 {

        public static e_2 b(Bundle bundle) {
            return new e_2();
        }
    }
}
