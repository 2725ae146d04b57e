package e;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's crash-report helper: non-fatal exceptions and breadcrumb messages go to Crashlytics.
 * A null exception is ignored, so callers may pass {@code task.getException()} as it is.
 */
public final class CrashLogger {

    /**
     * Only static helpers; no instances.
     */
    private CrashLogger() {
    }

    /** Adds a message to the next crash report. */
    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /** Reports a caught exception as non-fatal. */
    public static void logException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // Recorded as non-fatal; the app keeps running.
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
