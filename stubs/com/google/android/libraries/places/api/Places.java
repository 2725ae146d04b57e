// Stand-in for the Places SDK's entry point (Places, not served): remembers that it was initialised.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static volatile String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key == null ? "" : key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
