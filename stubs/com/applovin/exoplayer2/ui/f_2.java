// Stand-in for AppLovin's shaded ExoPlayer UI class (obfuscated exoplayer2.ui.f_2; the SDK is not served): shows nothing.
package com.applovin.exoplayer2.ui;

public class f_2 {

    public void b() {
    }
}
