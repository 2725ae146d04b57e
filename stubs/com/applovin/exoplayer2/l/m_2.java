// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.l.m_2, FlagSet; the SDK is not served): a set of event flags.
package com.applovin.exoplayer2.l;

public final class m_2 {
}
