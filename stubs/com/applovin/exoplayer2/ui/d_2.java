// Stand-in for AppLovin's shaded ExoPlayer UI class (obfuscated exoplayer2.ui.d_2; the SDK is not served): shows nothing.
package com.applovin.exoplayer2.ui;

import android.animation.ValueAnimator;

public class d_2 {

    /** An animation step of the player view: nothing is drawn here. */
    public static void a(d_2 view, ValueAnimator animator) {
    }

    /** A posted update of the player view: nothing is drawn here. */
    public static void b(d_2 view) {
    }
}
