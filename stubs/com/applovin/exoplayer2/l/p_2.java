// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.l.p_2, ListenerSet; the SDK is not served): holds no listeners.
package com.applovin.exoplayer2.l;

public final class p_2 {

    /** An event sent to one listener. */
    public interface a_2 {
        void invoke(Object listener);
    }

    /** Sent to each listener after a round of events, with the round's flags. */
    public interface b_2 {
        void invoke(Object listener, m_2 flags);
    }
}
