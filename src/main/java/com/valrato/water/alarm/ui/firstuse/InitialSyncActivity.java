package com.valrato.water.alarm.ui.firstuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.ui.MainActivity;

import app.handlers.AppState;
import app.handlers.AuthStateListener;
import app.handlers.DeferredAction;

/**
 * Shown while the signed-in user's data is fetched for the first time: a progress indicator until
 * the session state is ready, then the main screen. The step after loading runs on the main
 * thread through DeferredAction kind 5, which skips it once the screen is cancelled.
 */
public class InitialSyncActivity extends AppCompatActivity implements AuthStateListener {

    private static final String LISTENER_KEY = "InitialSyncActivity";
    /** The caller code this screen gives the main screen; none of the known codes is its own. */
    private static final int CALLER = 0;

    /** Set once the screen goes away; the pending continuation then does nothing. */
    public boolean cancelled = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeferredAction pending;
    private ProgressBar progress;

    public static Intent newIntent(Context context) {
        return new Intent(context, InitialSyncActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        progress = new ProgressBar(this);
        root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // Registered under LISTENER_KEY; onDestroy removes it by the same key.
        AppState.addListener(LISTENER_KEY, this);
    }

    @Override
    protected void onDestroy() {
        // Set first, so a continuation already running or posted does nothing.
        cancelled = true;
        AppState.removeListener(LISTENER_KEY);
        if (pending != null) {
            // Drops a continuation that was posted but has not run yet.
            handler.removeCallbacks(pending);
        }
        super.onDestroy();
    }

    /** Hides the progress indicator. */
    public void stopLoading() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /** Goes on to the main screen, whose home is the diary. */
    public void continueSync() {
        // CALLER 0 is this screen's code for the main screen.
        startActivity(MainActivity.createIntent(this, CALLER));
        // Closed so back from the main screen does not return to the sync screen.
        finish();
    }

    @Override
    public void onReady() {
        // Repeated onReady calls post the continuation only once, and never after the screen is
        // gone.
        if (pending == null && !cancelled) {
            pending = new DeferredAction(this, 5);
            // Posted rather than run here, so it runs on the main thread after the current
            // callback returns.
            handler.post(pending);
        }
    }

    @Override
    public void onUserChanged() {
    }

    @Override
    public void onDataChanged(DataSnapshot snapshot) {
    }

    @Override
    public void onSignedIn(FirebaseUser user) {
    }

    @Override
    public void onSignedOut(FirebaseUser lastUser) {
    }
}
