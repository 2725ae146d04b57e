package bratevel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import java.util.HashMap;
import java.util.Timer;

import dates.DateFormats;
import listeners.DrinksObserver;
import remote.RemoteLogger;

/**
 * Next step of {@link SyncManager#syncEntries} once the user's token is fresh: takes the next
 * partner and reads the deletions that partner has not received yet,
 * users/&lt;uid&gt;/con-drnk-del-fail/&lt;day&gt;/&lt;partner&gt; (drink id -&gt; partner entry id).
 * In timer mode a child listener collects them and {@link KeyedStoreTask} stores them after one
 * second; otherwise {@link PartnerDataListener} reads them once.
 */
public final class RecordsTokenListener implements OnCompleteListener<GetTokenResult> {
    public final SyncManager syncManager;
    public final int kind;

    public RecordsTokenListener(SyncManager syncManager, int kind) {
        this.syncManager = syncManager;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<GetTokenResult> task) {
        final SyncManager s = syncManager;
        // The previous partner's listeners are removed before new ones take the shared fields.
        s.cancelListeners();
        // A stopped sync, or no partner left, ends the chain here.
        if (s.cancelled || s.pendingRecordIds == null || s.pendingRecordIds.isEmpty()) {
            return;
        }
        // Each pass consumes one partner id, so every partner is read once.
        final String partnerId = s.pendingRecordIds.pop();
        // One map per partner, filled by the listener and handed on to the storing step.
        final HashMap<String, String> results = new HashMap<>();

        s.drinksRef = RemoteLogger.userRef(s.syncState.user)
                .child("con-drnk-del-fail")
                .child(DateFormats.dayKey(s.syncState.settings.day))
                .child(partnerId);

        if (s.useTimer) {
            s.drinksObserver = new DrinksObserver(s, partnerId, results);
            s.timer = new Timer();
            // In timer mode the store runs one second after scheduling, with whatever children
            // have arrived by then.
            s.timer.schedule(new KeyedStoreTask(s, partnerId, results), 1000L);
            s.drinksRef.addChildEventListener(s.drinksObserver);
        } else {
            s.drinksListener = new PartnerDataListener(s, partnerId, results);
            s.drinksRef.addValueEventListener(s.drinksListener);
        }
    }
}
