package bratevel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * One-shot read of the daily target in force on the sync day (the newest trgt-i entry on or before
 * it) into trackedTime, then the goals step.
 */
public final class TargetValueListener implements ValueEventListener {
    public final SyncManager syncManager;

    public TargetValueListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        final SyncManager s = syncManager;
        // Removing the listener keeps this read one-shot, so a later target change does not
        // restart the goals step.
        if (s.targetRef != null) {
            s.targetRef.removeEventListener(this);
        }
        // The query has at most one child; a missing or unreadable one leaves the target null.
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            try {
                s.syncState.trackedTime = child.getValue(Long.class);
            } catch (Exception ignored) {
                s.syncState.trackedTime = null;
            }
        }
        // This runs even when there is no target; only a cancelled read stops the sync here.
        SyncManager.startGoalsSync(s);
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        syncManager.stop();
    }
}
