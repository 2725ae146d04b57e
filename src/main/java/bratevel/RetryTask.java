/*
 * Timer task that, when it fires on the Timer thread, posts DeferredAction kind 1, with itself as
 * target, to the main looper.
 */
package bratevel;

import app.handlers.DeferredAction;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class RetryTask extends TimerTask {
    public final SyncManager syncManager;

    public RetryTask(SyncManager syncManager) {
        super();
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new DeferredAction(this, 1));
    }
}
