// Stand-in for Firebase Crashlytics (not served by the registry): reports go to the log only.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Reports only reach the Android log, while real Crashlytics records them and uploads them.
 */
public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            Log.w(TAG, "non-fatal: " + throwable, throwable);
        }
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, "key " + key + "=" + value);
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "user " + identifier);
    }
}
