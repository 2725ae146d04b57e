package callbacks;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.dashboard.DashboardFragment;
import app.dashboard.StatisticFragment;

/**
 * Child events of reads keyed by day; kind selects the owner:
 * <ul>
 * <li>2: a {@link DashboardFragment}'s target in force at the start of its 1000 days (trgt-i, the
 * newest entry on or before that day): it is the last of the dashboard's reads, so with it the
 * data counts as loaded and the statistics are built;</li>
 * <li>3: a {@link StatisticFragment}'s day targets of its range (trgt-i): kept by day key; the
 * page's timeout goes on to the next load.</li>
 * </ul>
 */
public final class RangeCallback implements ChildEventListener {
    public final Object owner;
    public final int kind;

    public RangeCallback(Object owner, int kind) {
        // kind must be 2 or 3; any other kind throws on its first event.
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
        switch (kind) {
            case 2:
                // a newer entry within the limit takes its place as a child event of its own
                return;
            case 3: {
                StatisticFragment fragment = (StatisticFragment) owner;
                // Drops the day, so a removed target leaves the page's map.
                if (fragment.sSnapshot != null) {
                    fragment.sSnapshot.remove(snapshot.getKey());
                }
                return;
            }
            default:
                // Only kinds 2 and 3 exist, so any other kind is rejected.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    /**
     * The single read of a {@link DashboardFragment}'s target query, which comes after its child
     * events: an empty result means there is no target entry on or before the first day, so no
     * child event will come; the data then counts as loaded (the load task uses the default
     * target).
     */
    public static final class EmptyResult implements ValueEventListener {
        public final DashboardFragment fragment;

        public EmptyResult(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Only an empty result acts here. With children, the child events have already loaded
            // the data, and a stopped or already loaded page is not reloaded.
            if (!snapshot.hasChildren() && !fragment.stopped && !fragment.dataLoaded) {
                fragment.dataLoaded = true;
                DashboardFragment.reload(fragment);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    private void put(DataSnapshot snapshot) {
        switch (kind) {
            case 2: {
                DashboardFragment fragment = (DashboardFragment) owner;
                // Each child event replaces the stored target and reloads, so the latest entry to
                // arrive wins.
                fragment.userSnapshot = snapshot;
                // Once dataLoaded is set here, EmptyResult does not reload a second time.
                fragment.dataLoaded = true;
                DashboardFragment.reload(fragment);
                return;
            }
            case 3: {
                StatisticFragment fragment = (StatisticFragment) owner;
                // A null map or an empty key stores nothing.
                if (fragment.sSnapshot != null && !TextUtils.isEmpty(snapshot.getKey())) {
                    fragment.sSnapshot.put(snapshot.getKey(), snapshot);
                }
                return;
            }
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
