package com.valrato.water.alarm.ui;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.valrato.water.alarm.R;

import app.handlers.AppSession;
import app.handlers.AppState;
import app.ui.TaskRunnable;

/**
 * Keeps the drawer header's two lines up to date with the signed-in account: its name (the
 * public profile name, else the account's display name, else "Anonymous") and its e-mail. While
 * started, each change of the account is delivered on the main thread (TaskRunnable kind 0) to
 * DrawerActivity.applyStrings. The screen starts it in onStart and stops it in onStop.
 */
public final class ActivityHelper {

    public final DrawerActivity target;
    /**
     * Created once, so stop removes the very listener instance that start added.
     */
    public final Callback callback = new Callback(this);

    public ActivityHelper(DrawerActivity target) {
        this.target = target;
    }

    public void start() {
        // Firebase calls a listener right after it is added with the current state, so the header
        // fills as soon as the screen starts.
        FirebaseAuth.getInstance().addAuthStateListener(callback);
    }

    public void stop() {
        FirebaseAuth.getInstance().removeAuthStateListener(callback);
    }

    /** The account listener; outer is the helper, whose target shows the lines. */
    public static final class Callback implements FirebaseAuth.AuthStateListener {
        public final ActivityHelper outer;

        public Callback(ActivityHelper outer) {
            this.outer = outer;
        }

        @Override
        public void onAuthStateChanged(FirebaseAuth auth) {
            FirebaseUser user = auth.getCurrentUser();
            // Signed out: both stay null, and a TextView shows null as empty, clearing both lines.
            String name = null;
            String email = null;
            if (user != null) {
                AppSession session = AppState.getInstance();
                if (session != null && session.getProfile() != null) {
                    name = session.getProfile().getName();
                }
                // An empty profile name falls back as well, not only a missing one.
                if (name == null || name.isEmpty()) {
                    name = user.getDisplayName();
                }
                if (name == null || name.isEmpty()) {
                    name = outer.target.getString(R.string.drawer_header_anonymous);
                }
                email = user.getEmail();
            }
            // The update goes through the main looper, since the header's views may be touched
            // only on the main thread.
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, name, email, 0));
        }
    }
}
