package bratevel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * One-shot read of users/&lt;uid&gt;/avmt-gls/&lt;day&gt; into goalValue: the running count of
 * reached goals stored on the day the goal was reached, absent otherwise. Then the tracking step.
 */
public final class GoalsListener implements ValueEventListener {
    public final SyncManager syncManager;

    public GoalsListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        final SyncManager s = syncManager;
        if (s.goalsRef != null) {
            // Unregistering makes the read one-shot. A value listener would otherwise fire again
            // on every later change and start the tracking step once more.
            s.goalsRef.removeEventListener(this);
        }
        Integer goals = null;
        // A missing node, or a value that does not read as an Integer, leaves goalValue null.
        if (dataSnapshot.exists()) {
            try {
                goals = dataSnapshot.getValue(Integer.class);
            } catch (Exception ignored) {
                goals = null;
            }
        }
        s.syncState.goalValue = goals;
        SyncManager.startTrackingSync(s);
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        syncManager.stop();
    }
}
