package com.valrato.water.alarm.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import analytics.Analytics;

/**
 * Logs the screen a tracked fragment shows: a "screen_view" event with its screen name and the
 * hosting activity's class.
 */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    /**
     * Logs the screen; a missing activity or an empty name logs nothing.
     */
    public static void trackScreen(Activity activity, String screenName) {
        if (activity == null || TextUtils.isEmpty(screenName)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        // The simple name is the screen class, so activities with the same simple name in
        // different packages log alike.
        params.putString("screen_class", activity.getClass().getSimpleName());
        Analytics.getInstance(activity).logEvent("screen_view", params);
    }
}
