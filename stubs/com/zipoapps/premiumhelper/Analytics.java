// Stand-in for ZipoApps PremiumHelper's analytics (not served): events go to the log only.
package com.zipoapps.premiumhelper;

import android.os.Bundle;
import android.util.Log;

import ads.AdsEvents;

public final class Analytics {

    private static final String TAG = "PremiumHelper";

    Analytics() {
    }

    public void logEvent(AdsEvents.AdType adType, String adUnitId) {
        Log.d(TAG, "ad event " + adType + " " + adUnitId);
    }

    public void logRevenue(Bundle revenue) {
        Log.d(TAG, "ad revenue " + revenue);
    }
}
