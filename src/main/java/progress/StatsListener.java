package progress;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.dashboard.DashboardFragment;

/**
 * Child events of a read keyed by day; kind selects the owner:
 * <ul>
 * <li>7: a {@link DashboardFragment}'s day totals of its 1000 days (drnk-i): kept by day key; once
 * the dashboard's data is loaded each change builds the statistics again.</li>
 * </ul>
 */
public final class StatsListener implements ChildEventListener {
    public final Object owner;
    public final int kind;

    public StatsListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        put(snapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        put(snapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
        DashboardFragment fragment = dashboard();
        // A removal rebuilds at once, even before the data has loaded, unlike an added or changed
        // day.
        fragment.usageMap.remove(snapshot.getKey());
        DashboardFragment.reload(fragment);
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    private void put(DataSnapshot snapshot) {
        DashboardFragment fragment = dashboard();
        // An entry without a key cannot be kept by day, so it is skipped.
        if (TextUtils.isEmpty(snapshot.getKey())) {
            return;
        }
        // The same day key replaces the earlier snapshot, so a change overwrites the added entry.
        fragment.usageMap.put(snapshot.getKey(), snapshot);
        // Entries that arrive before the data has loaded are only stored.
        if (fragment.dataLoaded) {
            DashboardFragment.reload(fragment);
        }
    }

    private DashboardFragment dashboard() {
        // The kind is checked on every event; only kind 7 has an owner.
        if (kind != 7) {
            throw new IllegalStateException("unknown kind " + kind);
        }
        return (DashboardFragment) owner;
    }
}
