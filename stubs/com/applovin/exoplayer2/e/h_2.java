// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.e.h_2, Extractor; the SDK is not served): a media extractor.
package com.applovin.exoplayer2.e;

public interface h_2 {
}
