// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.l.h_2, a Consumer; the SDK is not served).
package com.applovin.exoplayer2.l;

public interface h_2 {
    void accept(Object value);
}
