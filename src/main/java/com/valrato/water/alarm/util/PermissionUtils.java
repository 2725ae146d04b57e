package com.valrato.water.alarm.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Whether this process holds the permissions that the app's data work needs.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when the app may reach its data (network); the caller's tag names who asked in the log.
     */
    public static boolean isAllowed(Context context, String tag) {
        // During a binder call this also accepts the permission held by the calling process.
        // Outside one it checks only this process.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Log.w(tag, "Permission missing: " + Manifest.permission.INTERNET);
        return false;
    }
}
