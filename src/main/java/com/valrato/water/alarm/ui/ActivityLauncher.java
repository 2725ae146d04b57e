package com.valrato.water.alarm.ui;

/**
 * Names of the screens that launch another, by the caller code passed in the launch intent, for
 * analytics ("caller" parameter).
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * The caller's name; an unknown code (or -1, none) gives the fallback. 50 and 51 are the
     * first-use screens (51 the quick goal screen), which open the paywall when first use ends.
     */
    public static String getCallerName(int caller, String fallback) {
        switch (caller) {
            case 50: return "first_use";
            case 51: return "quick_goal";
            // Every other code, -1 included, gets the fallback; a new caller code needs its own
            // case here to be named.
            default: return fallback;
        }
    }
}
