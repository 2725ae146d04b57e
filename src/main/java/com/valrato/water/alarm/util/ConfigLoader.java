package com.valrato.water.alarm.util;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the stored app configuration: the app theme (10 light, 20 dark, else the system's).
 */
public final class ConfigLoader {

    private ConfigLoader() {
    }

    public static void load(int appTheme) {
        applyNightMode(appTheme);
    }

    public static void applyNightMode(int appTheme) {
        // 20 forces dark and 10 forces light. Any other value, 0 included, follows the system
        // setting.
        AppCompatDelegate.setDefaultNightMode(appTheme == 20 ? AppCompatDelegate.MODE_NIGHT_YES
                : appTheme == 10 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
