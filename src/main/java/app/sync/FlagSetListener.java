/*
 * Read callback that stores a boolean only if the location is empty. Any callback, data or cancel,
 * cancels the shared timer so a pending FlagSetTimeout is dropped, and it removes this listener so
 * the check acts once.
 */
package app.sync;

import java.util.Timer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class FlagSetListener implements ValueEventListener {
    public final Timer timer;
    public final DatabaseReference ref;
    public final boolean flag;

    public FlagSetListener(Timer timer, DatabaseReference ref, boolean flag) {
        this.timer = timer;
        this.ref = ref;
        this.flag = flag;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        // Cancelling first keeps the timeout on the same timer from writing again after this
        // answer.
        timer.cancel();
        ref.removeEventListener(this);
        if (!dataSnapshot.exists()) {
            ref.setValue(flag);
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        timer.cancel();
        ref.removeEventListener(this);
    }
}
