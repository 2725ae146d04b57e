/*
 * Read callback that stores the id of a LifestyleCategory only when the location is empty. Any
 * callback, data or cancel, cancels the shared timer and removes this listener. It therefore acts
 * once, and a pending LifestyleTimerTask on that timer is dropped.
 */
package app.sync;

import app.lifestyle.LifestyleCategory;

import java.util.Timer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class LifestyleTask implements ValueEventListener {
    public final Timer timer;
    public final DatabaseReference ref;
    public final LifestyleCategory target;

    public LifestyleTask(Timer timer, DatabaseReference ref, LifestyleCategory target) {
        this.timer = timer;
        this.ref = ref;
        this.target = target;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        timer.cancel();
        ref.removeEventListener(this);
        if (!dataSnapshot.exists()) {
            ref.setValue(target.id);
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        timer.cancel();
        ref.removeEventListener(this);
    }
}
