// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.a.b_2, AnalyticsListener; the SDK is not served): hears no playback events.
package com.applovin.exoplayer2.a;

public interface b_2 {

    /** The time and place in playback of an event (EventTime). */
    final class a_2 {
    }
}
