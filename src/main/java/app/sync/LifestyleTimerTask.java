/*
 * Fallback for LifestyleTask: when the timer fires first, it cancels the timer and detaches the
 * listener so a later read cannot write again. It then stores the category id unconditionally.
 */
package app.sync;

import app.lifestyle.LifestyleCategory;

import java.util.Timer;
import java.util.TimerTask;

import com.google.firebase.database.DatabaseReference;

public final class LifestyleTimerTask extends TimerTask {
    public final Timer timer;
    public final DatabaseReference ref;
    public final LifestyleTask listener;
    public final LifestyleCategory target;

    public LifestyleTimerTask(Timer timer, DatabaseReference ref, LifestyleTask listener, LifestyleCategory target) {
        this.timer = timer;
        this.ref = ref;
        this.listener = listener;
        this.target = target;
    }

    @Override
    public final void run() {
        timer.cancel();
        ref.removeEventListener(listener);
        ref.setValue(target.id);
    }
}
