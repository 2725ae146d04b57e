// Stand-in for Firebase core (FirebaseApp; not served by the registry): records the application
// context that the database and auth stand-ins use.
package com.google.firebase;

import android.content.Context;

import java.lang.reflect.Method;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Records the application context; returns the default app (a new one if the context changed). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    /**
     * The default app. If the process' current Application differs from the recorded one (as between
     * Robolectric tests) or nothing was recorded yet, the current Application is taken.
     */
    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (current != null && (instance == null || instance.applicationContext != current)) {
            instance = new FirebaseApp(current);
        }
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    /** Forgets the default app, so that the next use starts afresh (as a new process would). */
    public static synchronized void clearInstancesForTest() {
        instance = null;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getName() {
        return DEFAULT_APP_NAME;
    }

    /**
     * Always true, since this stub only has the default app; in Firebase a named app gives false.
     */
    public boolean isDefaultApp() {
        return true;
    }

    private static Context currentApplication() {
        try {
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Context) method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }
}
