// Stand-in for AppLovin MAX's GoogleMediationAdapter (the SDK and its Google adapter are not served): loads no ad, logs to the Android log.
package com.applovin.mediation.adapters;

import android.util.Log;

public class GoogleMediationAdapter {

    /** Logs a message of the adapter. */
    public void log(String message) {
        Log.d("GoogleMediationAdapter", message);
    }
}
