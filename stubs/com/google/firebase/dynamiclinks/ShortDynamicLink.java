// Stand-in for Firebase Dynamic Links' ShortDynamicLink (not served by the registry): a built short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    /**
     * Unlike the Firebase interface, this declares only the short link. It has no preview link and
     * no warnings.
     */
    Uri getShortLink();
}
