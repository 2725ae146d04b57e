// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.a.a_2, AnalyticsCollector; the SDK is not served): collects no events.
package com.applovin.exoplayer2.a;

import com.applovin.exoplayer2.l.m_2;

public class a_2 {

    /** Hands a listener the flags of a finished round of events; nothing is played here. */
    public static void s(b_2 listener, m_2 flags) {
    }

    /** Tells a listener of an event with an int value; nothing is played here. */
    public static void e0(b_2.a_2 eventTime, int value, b_2 listener) {
    }
}
