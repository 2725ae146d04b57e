package com.valrato.water.alarm.core.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored configuration, in the app's preference file.
 */
public final class AppComponent {

    private static AppComponent instance;

    private final SharedPreferences preferences;

    private AppComponent(Context context) {
        // The application context keeps the singleton from holding an activity; renaming the file
        // would lose every stored setting.
        preferences = context.getApplicationContext().getSharedPreferences("hydro_coach_pref_v4", Context.MODE_PRIVATE);
    }

    public static synchronized AppComponent get(Context context) {
        if (instance == null) {
            instance = new AppComponent(context);
        }
        return instance;
    }

    /** The app theme: 10 light, 20 dark, 0 the system's. */
    public int getConfig() {
        return preferences.getInt("app_theme", 0);
    }
}
