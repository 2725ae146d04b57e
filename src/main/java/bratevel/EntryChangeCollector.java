/*
 * Collects each added intake record into syncState.pendingList, using the child key as its id.
 * Change, move and removal events are ignored, and a cancelled read stops the whole sync run.
 */
package bratevel;

import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

public final class EntryChangeCollector implements ChildEventListener {
    public final SyncManager syncManager;

    public EntryChangeCollector(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, String s2) {

        final WaterIntake model = dataSnapshot.getValue(WaterIntake.class);
        // A record is skipped if it does not map to WaterIntake or has no amount. An empty child
        // key also drops it.
        if (model != null && model.getAmount() != null) {

            final DatabaseReference reference = dataSnapshot.getRef();
            final String dateId = reference.getKey();

            if (!TextUtils.isEmpty(dateId)) {
                // Unlike EntryChangeListener, this makes no synced check, so every kept record
                // goes to pendingList.
                syncManager.syncState.pendingList.add(
                        model.withId(dateId));
            }
        }
    }

    @Override
    public void onChildChanged(final DataSnapshot dataSnapshot, String s2) {

    }

    @Override
    public void onChildMoved(final DataSnapshot dataSnapshot, String s2) {
    }

    @Override
    public void onChildRemoved(final DataSnapshot dataSnapshot) {
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        // stop detaches every listener and quits the worker looper. It posts the completion step
        // only while a callback and a context remain.
        syncManager.stop();
    }
}
