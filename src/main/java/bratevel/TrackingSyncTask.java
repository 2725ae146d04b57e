/*
 * One-second fallback task scheduled by startTrackingSync; when it fires, it posts TaskDispatcher
 * kind 0 to the main looper, which calls startHandlerSync.
 */
package bratevel;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class TrackingSyncTask extends TimerTask {
    public final SyncManager syncManager;

    public TrackingSyncTask(SyncManager syncManager) {
        super();
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new TaskDispatcher(this, 0));
    }
}
