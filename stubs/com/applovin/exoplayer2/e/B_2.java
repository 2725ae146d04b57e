// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.e.B_2, ExtractorsFactory's default-method holder; the SDK is not served): no extractors are made.
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.Map;

public final class B_2 {

    private B_2() {
    }

    /** The default for a URI: the factory's extractors, whatever the URI and headers. */
    public static h_2[] a(l_2 factory, Uri uri, Map map) {
        return factory.createExtractors();
    }

    /** The extractors of one format; the stand-in plays nothing, so there are none. */
    public static h_2[] b() {
        return new h_2[0];
    }
}
