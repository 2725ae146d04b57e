// Stand-in for Firebase Analytics (not served by the registry): events go to the log only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Events, user properties and user ids only reach the Android log here, while real Firebase
 * Analytics uploads them.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            Log.d("FirebaseAnalytics", name + " " + params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (enabled) {
            Log.d("FirebaseAnalytics", "property " + name + "=" + value);
        }
    }

    public void setUserId(String id) {
        if (enabled) {
            Log.d("FirebaseAnalytics", "user " + id);
        }
    }
}
