/*
 * Reads a partner node once and maps each child's string value to that child's key in results. It
 * then files the map under key in syncState and continues the run with syncEntries. A cancelled
 * read stops the run.
 */
package bratevel;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class PartnerDataListener implements ValueEventListener {
    public final SyncManager syncManager;
    public final HashMap results;
    public final String key;

    public PartnerDataListener(SyncManager syncManager, String key, HashMap results) {
        this.syncManager = syncManager;
        this.results = results;
        this.key = key;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {

        final SyncManager s = syncManager;
        // All listeners are detached first, including this one when it is held as drinksListener,
        // so later changes do not re-enter the sync.
        s.cancelListeners();

        final Iterable<DataSnapshot> e = dataSnapshot.getChildren();
        final Iterator i = e.iterator();
        while (i.hasNext()) {
            final DataSnapshot f = (DataSnapshot) i.next();

            String uid = null;
            String timestamp = null;

            final DatabaseReference r = f.getRef();
            final DataSnapshot c = f;

            // If mapping a value to String throws, uid stays null and the child is skipped instead
            // of ending the loop.
            try {
                uid = (String) c.getValue(String.class);
                timestamp = r.getKey();
            } catch (final Exception ignore) {
                uid = null;
            }

            // Example: children k1 → "u1" and k2 → "u1" leave u1 → k2, because a repeated value
            // overwrites in iteration order. An empty value or key adds nothing.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(timestamp)) {
                results.put(uid, timestamp);
            }
        }

        // Uses the same filing rule as CacheStoreTask kind 0: profileDrinks before the first full
        // pass, profileEntries after it.
        if (s.initialized) {
            s.syncState.profileEntries.put(key, results);
        } else {
            s.syncState.profileDrinks.put(key, results);
        }

        s.syncEntries();
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        syncManager.stop();
    }
}
