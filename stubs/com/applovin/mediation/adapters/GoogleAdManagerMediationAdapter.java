// Stand-in for AppLovin MAX's GoogleAdManagerMediationAdapter (the SDK and its Google adapter are not served): loads no ad, logs to the Android log.
package com.applovin.mediation.adapters;

import android.util.Log;

public class GoogleAdManagerMediationAdapter {

    /** Logs a message of the adapter. */
    public void log(String message) {
        Log.d("GoogleAdManagerMediationAdapter", message);
    }
}
