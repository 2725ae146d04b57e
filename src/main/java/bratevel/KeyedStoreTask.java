/*
 * Holds a partner key and result map, and when the timer fires it posts CacheStoreTask kind 0 to
 * the main looper. There the map is filed and syncEntries resumes.
 */
package bratevel;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.TimerTask;

public final class KeyedStoreTask extends TimerTask {
    public final SyncManager syncManager;
    public final String key;
    public final HashMap values;

    public KeyedStoreTask(SyncManager syncManager, String key, HashMap values) {
        super();
        this.syncManager = syncManager;
        this.key = key;
        this.values = values;
    }

    @Override
    public void run() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Passing this as the target lets CacheStoreTask reach syncManager through it.
        mainHandler.post(new CacheStoreTask(this, key, values, 0));
    }
}
