package bratevel;

import mapping.ClassMapper;

import nodes.ResultEntry;
import nodes.ValueCodec;

import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.google.firebase.auth.FirebaseUser;

import java.util.Iterator;

import database.DataError;
import database.DataSnapshot;
import database.DatabaseReference;
import database.LoadCallback;
import database.ResultSet;

/**
 * One-shot read of the user's own intake entries; results go to entryList on the first sync and to
 * pendingEntries afterwards.
 */
public final class UserDrinksListener implements LoadCallback {
    public final SyncManager syncManager;

    public UserDrinksListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {

        final SyncManager s = syncManager;

        if (s.synced) {

            final ResultSet e = dataSnapshot.getChildren();
            Iterator i = e.iterator;
            while (i.hasNext()) {
                ResultEntry f = (ResultEntry) i.next();
                final DatabaseReference r = e.snapshot.ref.child(f.key.name);
                final ValueCodec c = ValueCodec.of(f.node);

                final WaterIntake model = (WaterIntake) ClassMapper.convert(
                        WaterIntake.class, c.node.getValue());
                // Entries without a mapped model, an amount, or a key are skipped in both
                // branches.
                if (model != null && model.getAmount() != null && !TextUtils.isEmpty(r.getKey())) {
                    s.syncState.pendingEntries.add(model.withId(r.getKey()));
                }
            }
        } else {

            final ResultSet e = dataSnapshot.getChildren();
            Iterator i = e.iterator;
            while (i.hasNext()) {
                ResultEntry f = (ResultEntry) i.next();
                final DatabaseReference r = e.snapshot.ref.child(f.key.name);
                final ValueCodec c = ValueCodec.of(f.node);

                final WaterIntake model = (WaterIntake) ClassMapper.convert(
                        WaterIntake.class, c.node.getValue());
                if (model != null && model.getAmount() != null && !TextUtils.isEmpty(r.getKey())) {
                    s.syncState.entryList.add(model.withId(r.getKey()));
                }
            }
        }

        // Listeners are cleared before moving on and the chain stops if the sync was cancelled
        // meanwhile.
        s.cancelListeners();
        if (s.cancelled) {
            return;
        }

        final FirebaseUser firebaseUser = s.syncState.user;
        // A cached ID token (no forced refresh) is requested before the next step runs in
        // FragmentCallback.
        firebaseUser.getIdToken(false)
                .addOnCompleteListener(new FragmentCallback(s, 0));

    }

    @Override
    public void onCancelled(final DataError databaseError) {
        syncManager.stop();
    }
}
