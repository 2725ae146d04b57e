// Stand-in for Google Analytics for Firebase's measurement service (obfuscated measurement.internal.zzio; firebase-analytics is not served): its log writes to the Android log.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzio {

    private final Logs logs = new Logs();

    /** The service's log. */
    public Logs zzaW() {
        return logs;
    }

    /** The log's levels. */
    public static final class Logs {

        private final Level debug = new Level();

        /** The debug level. */
        public Level zzk() {
            return debug;
        }
    }

    /** One level of the log. */
    public static final class Level {

        /** Logs a message. */
        public void zza(String message) {
            Log.d("FA", message);
        }
    }
}
