/*
 * Turns each added child into a WaterIntake tagged with the child key and files it in one of two
 * lists, chosen by the manager's synced flag. Other child events are ignored, and a cancelled read
 * stops the sync run.
 */
package bratevel;

import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

public final class EntryChangeListener implements ChildEventListener {
    public final SyncManager syncManager;

    public EntryChangeListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, String s2) {

        final WaterIntake model = dataSnapshot.getValue(WaterIntake.class);
        // A child is kept only if it maps to WaterIntake, has an amount and has a non-empty key.
        if (model != null && model.getAmount() != null) {

            final DatabaseReference reference = dataSnapshot.getRef();
            final String dateId = reference.getKey();

            if (!TextUtils.isEmpty(dateId)) {
                final SyncManager s = syncManager;
                // Before synced is set, records go to entryList, and after that to pendingEntries.
                // UserDrinksListener splits them the same way.
                if (s.synced) {
                    s.syncState.pendingEntries.add(
                            model.withId(dateId));
                } else {
                    s.syncState.entryList.add(
                            model.withId(dateId));
                }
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
        // A read failure ends the whole run through stop, not only this listener.
        syncManager.stop();
    }
}
