/*
 * Reads the user's intake records once and turns each valid child into a WaterIntake tagged with
 * its key. The records go to entryList or pendingEntries according to the synced flag. It then
 * detaches listeners and requests an id token, whose completion FragmentCallback handles. A
 * cancelled read stops the run.
 */
package bratevel;

import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.google.firebase.auth.FirebaseUser;

import java.util.Iterator;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class UserDrinksListener implements ValueEventListener {
    public final SyncManager syncManager;

    public UserDrinksListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {

        final SyncManager s = syncManager;

        // synced is read once, so the whole snapshot goes to one list: entryList before synced is
        // set, pendingEntries after.
        if (s.synced) {

            final Iterable<DataSnapshot> e = dataSnapshot.getChildren();
            Iterator i = e.iterator();
            while (i.hasNext()) {
                DataSnapshot f = (DataSnapshot) i.next();
                final DatabaseReference r = f.getRef();
                final DataSnapshot c = f;

                final WaterIntake model = (WaterIntake) c.getValue(
                        WaterIntake.class);
                // Example: children k1 with amount 250 and k2 without an amount add only k1's
                // record, with id k1. A child with an empty key is also skipped.
                if (model != null && model.getAmount() != null && !TextUtils.isEmpty(r.getKey())) {
                    s.syncState.pendingEntries.add(model.withId(r.getKey()));
                }
            }
        } else {

            final Iterable<DataSnapshot> e = dataSnapshot.getChildren();
            Iterator i = e.iterator();
            while (i.hasNext()) {
                DataSnapshot f = (DataSnapshot) i.next();
                final DatabaseReference r = f.getRef();
                final DataSnapshot c = f;

                final WaterIntake model = (WaterIntake) c.getValue(
                        WaterIntake.class);
                if (model != null && model.getAmount() != null && !TextUtils.isEmpty(r.getKey())) {
                    s.syncState.entryList.add(model.withId(r.getKey()));
                }
            }
        }

        // Detaching after the loop limits this listener to one snapshot. A cancel during the read
        // ends the method here, before the token request.
        s.cancelListeners();
        if (s.cancelled) {
            return;
        }

        final FirebaseUser firebaseUser = s.syncState.user;
        // getIdToken(false) may reuse a cached token, and FragmentCallback runs whether the task
        // succeeds or fails.
        firebaseUser.getIdToken(false)
                .addOnCompleteListener(new FragmentCallback(s, 0));

    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        syncManager.stop();
    }
}
