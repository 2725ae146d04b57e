// Stand-in for ZipoApps PremiumHelper's activity-lifecycle helper (obfuscated name; not served).
package com.zipoapps.premiumhelper.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class c_2 {

    private c_2() {
    }

    /** Runs onDestroyed once, when activity is destroyed (at once if it already is). */
    public static void a(final Activity activity, final Runnable onDestroyed) {
        if (activity == null || onDestroyed == null) {
            return;
        }
        if (activity.isDestroyed()) {
            onDestroyed.run();
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    onDestroyed.run();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
