package system;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * What the device allows the app to do in the background.
 */
public final class DeviceState {

    private DeviceState() {
    }

    /**
     * True when background work of the app would not get through: Data Saver blocks the app's
     * background data (Android 7.0 and later), or the user restricted the app's background
     * activity (Android 9 and later).
     */
    public static boolean isRestricted(Context context) {
        // getRestrictBackgroundStatus exists only from API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service counts as no restriction.
            if (connectivityManager != null && connectivityManager.getRestrictBackgroundStatus()
                    == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                return true;
            }
        }
        // isBackgroundRestricted exists only from API 28; older devices report false.
        if (Build.VERSION.SDK_INT >= 28) {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return activityManager != null && activityManager.isBackgroundRestricted();
        }
        return false;
    }
}
