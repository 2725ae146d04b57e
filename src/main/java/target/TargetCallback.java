package target;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.dashboard.StatisticFragment;

/**
 * Child-event mode of the target in force at the start of a statistic page's range (trgt-i, the
 * newest entry on or before that day); kind selects the owner:
 * <ul>
 * <li>2: a {@link StatisticFragment}: its value is the page's starting target; the page's timeout
 * (ReportTask) starts the computation.</li>
 * </ul>
 */
public final class TargetCallback implements ChildEventListener {
    public final Object owner;
    public final int kind;

    public TargetCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        // Added and changed children both overwrite, so the last child delivered sets the target.
        put(snapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        put(snapshot);
    }

    /**
     * A removed entry leaves the last target in place.
     */
    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    /**
     * On an error the target stays as it is; the page's timeout still starts the computation.
     */
    @Override
    public void onCancelled(DatabaseError error) {
    }

    private void put(DataSnapshot snapshot) {
        switch (kind) {
            case 2: {
                // A missing value leaves the earlier target.
                Long value = snapshot.getValue(Long.class);
                if (value != null) {
                    ((StatisticFragment) owner).mTargetAmount = value;
                }
                return;
            }
            default:
                // Any other kind is a construction error and fails loudly.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
