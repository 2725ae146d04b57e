package app.handlers;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

import bratevel.SyncManager;

/**
 * Fallback timer of a partner sync's target step: when the day has no target, no child arrives,
 * and once fired this moves on to the goals step on the main thread through DeferredAction kind 0
 * ({@link SyncManager#startGoalsSync}).
 */
public final class ScheduledCall extends TimerTask {
    public final SyncManager argument;

    public ScheduledCall(SyncManager syncManager) {
        this.argument = syncManager;
    }

    @Override
    public void run() {
        // TimerTask runs on the Timer's thread, so the step is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new DeferredAction(this, 0));
    }
}
