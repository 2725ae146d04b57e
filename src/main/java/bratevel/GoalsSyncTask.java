/*
 * One-second fallback task scheduled by startGoalsSync; when it fires on the Timer thread, it
 * posts GoalsRunnable kind 0, with itself as target, to the main looper.
 */
package bratevel;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class GoalsSyncTask extends TimerTask {
    public final SyncManager syncManager;

    public GoalsSyncTask(SyncManager syncManager) {
        super();
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new GoalsRunnable(this, 0));
    }
}
