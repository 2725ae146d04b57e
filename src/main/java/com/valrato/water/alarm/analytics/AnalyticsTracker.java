package com.valrato.water.alarm.analytics;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics: started once by the application, it turns event collection on.
 */
public final class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private FirebaseAnalytics analytics;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Until this runs, the analytics field stays null.
     */
    public void initialize(Application application) {
        analytics = FirebaseAnalytics.getInstance(application);
        // Collection is switched on explicitly at every start rather than left at its default.
        analytics.setAnalyticsCollectionEnabled(true);
    }
}
