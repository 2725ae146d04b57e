// Stand-in for AppLovin's shaded ExoPlayer class (obfuscated exoplayer2.d.g_2, an event dispatcher; the SDK is not served): plays nothing, dispatches nothing.
package com.applovin.exoplayer2.d;

public class g_2 {

    /** A listener of the dispatcher's events. */
    public interface a_2 {

        void a();

        static void e(a_2 listener, g_2 dispatcher, Exception error) {
        }

        static void f(a_2 listener, g_2 dispatcher) {
        }
    }
}
