/*
 * Timer task that, when it fires, posts ActionDispatcher kind 0 to the main looper, which calls
 * startTargetSync for this task's manager.
 */
package bratevel;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class TargetSyncTask extends TimerTask {
    public final SyncManager syncManager;

    public TargetSyncTask(SyncManager syncManager) {
        super();
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ActionDispatcher(this, 0));
    }
}
