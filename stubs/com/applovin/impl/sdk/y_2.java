// Stand-in for AppLovin SDK's logger (obfuscated impl.sdk.y_2; the SDK is not served): writes to the Android log.
package com.applovin.impl.sdk;

import android.util.Log;

public class y_2 {

    /** Logs a debug message. */
    public void b(String tag, String message) {
        Log.d(tag, message);
    }
}
