/*
 * Passes up to three values to a main-thread action chosen by kind. Kind 0 is posted by
 * KeyedStoreTask: it files a partner's result map and resumes syncEntries. Any other kind passes
 * target, key and values, as they stand, to g_2.a_2.e.
 */
package bratevel;

import com.applovin.exoplayer2.d.g_2;

import java.io.Serializable;
import java.util.HashMap;

public final class CacheStoreTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object key;
    public final Serializable values;

    public CacheStoreTask(Object target, Object key, Serializable values, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.values = values;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                KeyedStoreTask obj0 = (KeyedStoreTask) target;
                final SyncManager s = obj0.syncManager;
                // initialized turns true after the first full syncEntries pass. Maps that arrive
                // before then go to profileDrinks and later ones to profileEntries, each under the
                // partner key, and a repeated key replaces the older map.
                if (s.initialized) {
                    s.syncState.profileEntries.put(
                            (String) key,
                            (HashMap) values);
                } else {
                    s.syncState.profileDrinks.put(
                            (String) key,
                            (HashMap) values);
                }
                s.syncEntries();
                break;
            default:
                g_2.a_2.e(
                        (g_2.a_2) target,
                        (g_2) key,
                        (Exception) values);
                break;
        }
    }

}
