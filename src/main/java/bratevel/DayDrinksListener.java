package bratevel;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

/**
 * One-shot read of the sync day's drinks (users/&lt;uid&gt;/drnk/&lt;day&gt;) into pendingList,
 * then the target step. The timer-mode counterpart is {@link EntryChangeCollector}.
 */
public final class DayDrinksListener implements ValueEventListener {
    public final SyncManager syncManager;

    public DayDrinksListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        final SyncManager s = syncManager;
        // An empty day adds nothing and still moves on to the target step.
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            final WaterIntake model = child.getValue(WaterIntake.class);
            final String key = child.getKey();
            // Children without an amount or a key are not drinks.
            if (model != null && model.getAmount() != null && !TextUtils.isEmpty(key)) {
                // The drink carries its database key as id.
                s.syncState.pendingList.add(model.withId(key));
            }
        }
        // The drinks are added before the cancel check; a cancelled sync keeps them but goes no
        // further.
        s.cancelListeners();
        if (s.cancelled) {
            return;
        }
        SyncManager.startTargetSync(s);
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        // A failed read ends the whole sync.
        syncManager.stop();
    }
}
