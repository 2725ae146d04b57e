package callbacks;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.dashboard.StatisticFragment;

/**
 * Child-event mode of a statistic page's day totals (drnk-i of its range): keeps them by day key
 * in the page's map. The page's timeout (SyncLoadTask) goes on to the next load.
 */
public final class ControllerHolder implements ChildEventListener {
    public final StatisticFragment fragment;

    public ControllerHolder(StatisticFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        put(snapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        // A changed day replaces its snapshot under the same key.
        put(snapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
        // A removed day leaves the map, so its old total is gone from the page.
        if (fragment.mSnapshot != null) {
            fragment.mSnapshot.remove(snapshot.getKey());
        }
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // the timeout still moves the page on with what it has
    }

    private void put(DataSnapshot snapshot) {
        // The map is null once a computation has taken it.
        if (fragment.mSnapshot != null && !TextUtils.isEmpty(snapshot.getKey())) {
            // Keyed by the snapshot key, so a day seen twice holds its latest snapshot.
            fragment.mSnapshot.put(snapshot.getKey(), snapshot);
        }
    }
}
