package bratevel;

import android.os.Handler;
import android.os.Looper;

import com.valrato.water.alarm.data.realtimedatabase.entities.ValueChange;

import java.util.ArrayList;

/**
 * Receives one partner's drinks of the sync day from {@link PartnerConnection#requestDrinksOfDay}
 * (null when they could not be read) and continues the per-partner loop of
 * {@link SyncManager#syncDrinkDays} on the main thread.
 */
public final class DrinksResultSink implements PartnerConnection.DrinksRequestCallback {
    public final SyncManager syncManager;
    public final int kind;

    public DrinksResultSink(SyncManager syncManager, int kind) {
        this.syncManager = syncManager;
        this.kind = kind;
    }

    public void deliver(final String partnerId, final ArrayList<ValueChange> drinks) {
        // Partners answer on their own threads (a network callback, a coroutine), the sync steps
        // run on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            final SyncManager s = syncManager;
            // The sync may have ended between request and answer; then the answer is dropped.
            if (s.cancelled || s.syncState == null) {
                return;
            }
            // A partner without a result is left out of the map; the merge then skips it.
            if (drinks != null) {
                s.syncState.partnerDrinks.put(partnerId, drinks);
            }
            // Runs for every answer, with or without drinks, so the loop moves past a partner that
            // failed.
            s.syncDrinkDays();
        });
    }
}
