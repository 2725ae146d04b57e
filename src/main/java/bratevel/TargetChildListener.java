package bratevel;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer-mode read of the daily target in force on the sync day: the first child of the target
 * query gives trackedTime and starts the goals step. A day with no target at all has no child, so
 * the listener also arms a one-second timer that starts the goals step without a target; whichever
 * comes first cancels the other through {@link SyncManager#cancelListeners}.
 */
public final class TargetChildListener implements ChildEventListener {
    public final SyncManager syncManager;
    /** Set by whichever path goes on first, the child or the timer; both run on the main thread. */
    private boolean done = false;

    public TargetChildListener(final SyncManager syncManager) {
        this.syncManager = syncManager;
        // An earlier step's timer is cancelled, so only this one can fire.
        if (syncManager.timer != null) {
            syncManager.timer.cancel();
        }
        syncManager.timer = new Timer();
        syncManager.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread. Posting to the main looper keeps
                // done and the sync state on one thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Also skips a sync that was stopped during the wait.
                    if (!done && !syncManager.cancelled) {
                        done = true;
                        SyncManager.startGoalsSync(syncManager);
                    }
                });
            }
        }, 1000L);
    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildName) {
        final SyncManager s = syncManager;
        // Children after the first one, or after the timer has fired, are ignored.
        if (done) {
            return;
        }
        done = true;
        try {
            // A value that is not a Long leaves trackedTime null, and the sync still goes on.
            s.syncState.trackedTime = dataSnapshot.getValue(Long.class);
        } catch (Exception ignored) {
            s.syncState.trackedTime = null;
        }
        SyncManager.startGoalsSync(s);
    }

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
        syncManager.stop();
    }
}
