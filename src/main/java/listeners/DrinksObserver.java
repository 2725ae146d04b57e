package listeners;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.HashMap;

import bratevel.SyncManager;

/**
 * Timer-mode counterpart of {@link bratevel.PartnerDataListener}: collects one partner's pending
 * deletions (child key = drink id, value = the partner's entry id) into results as entry id -&gt;
 * drink id; {@link bratevel.KeyedStoreTask} stores the map when its timer fires.
 */
public final class DrinksObserver implements ChildEventListener {
    public final SyncManager syncManager;
    public final String key;
    public final HashMap<String, String> results;

    public DrinksObserver(SyncManager syncManager, String key, HashMap<String, String> results) {
        this.syncManager = syncManager;
        this.key = key;
        this.results = results;
    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildName) {
        String entryId = null;
        final String drinkId = dataSnapshot.getKey();
        // A child whose value is not a string is skipped.
        try {
            // getValue throws for a map or any other value that cannot become a String, instead of
            // returning null.
            entryId = dataSnapshot.getValue(String.class);
        } catch (final Exception ignore) {
            entryId = null;
        }
        // Empty ids are dropped. A later child with the same entry id overwrites the drink id
        // stored for it.
        if (!TextUtils.isEmpty(entryId) && !TextUtils.isEmpty(drinkId)) {
            results.put(entryId, drinkId);
        }
    }

    /**
     * Only additions are collected; later changes and removals do not alter results.
     */
    @Override
    public void onChildChanged(final DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onChildRemoved(final DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(final DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        // A cancelled read stops the sync manager; results keep whatever was collected so far.
        syncManager.stop();
    }
}
