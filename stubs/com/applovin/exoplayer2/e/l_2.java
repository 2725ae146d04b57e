// Stand-in for AppLovin's shaded ExoPlayer (obfuscated exoplayer2.e.l_2, ExtractorsFactory; the SDK is not served): makes media extractors.
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.Map;

public interface l_2 {

    h_2[] createExtractors();

    /** The extractors for a media URI and its response headers (the default is {@link B_2#a}). */
    h_2[] a(Uri uri, Map map);
}
