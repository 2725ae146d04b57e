package bratevel;

import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import database.ChildListener;
import database.DataError;
import database.DataSnapshot;
import database.DatabaseReference;

/**
 * Child listener that only feeds pendingList, whatever the sync phase.
 */
public final class EntryChangeCollector implements ChildListener {
    public final SyncManager syncManager;

    public EntryChangeCollector(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, String s2) {

        final WaterIntake model = dataSnapshot.getValue(WaterIntake.class);
        if (model != null && model.getAmount() != null) {

            final DatabaseReference reference = dataSnapshot.ref;
            final String dateId = reference.getKey();

            // Entries without a key are dropped since the key becomes the entry id.
            if (!TextUtils.isEmpty(dateId)) {
                syncManager.syncState.pendingList.add(
                        model.withId(dateId));
            }
        }
    }

    @Override
    public void onChildChanged(final DataSnapshot dataSnapshot, String s2) {

    }

    @Override
    public void onChildMoved(final DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildRemoved(final DataSnapshot dataSnapshot) {
    }

    @Override
    public void onCancelled(final DataError databaseError) {
        syncManager.stop();
    }
}
