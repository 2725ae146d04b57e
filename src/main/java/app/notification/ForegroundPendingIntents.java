package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntents that start a foreground service (Android 8.0, API 26, and later), where a plain
 * service start from the background is not allowed.
 */
public final class ForegroundPendingIntents {

    private ForegroundPendingIntents() {
    }

    /**
     * The intent as a foreground-service start, immutable; FLAG_UPDATE_CURRENT refreshes the
     * extras of a matching PendingIntent with the same request code. Below API 26 it is a plain
     * service start.
     */
    public static PendingIntent create(Context context, Intent intent, int requestCode) {
        // FLAG_IMMUTABLE keeps the holder from filling in the intent. From API 31, one of the
        // mutability flags must be given.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        // Below API 26, a background service start is allowed.
        return PendingIntent.getService(context, requestCode, intent, flags);
    }
}
