/*
 * Fallback for when the existence check has not answered. It cancels the timer, detaches the given
 * FlagSetListener so that listener cannot write later, and writes the flag without checking what
 * is stored.
 */
package app.sync;

import java.util.Timer;
import java.util.TimerTask;

import com.google.firebase.database.DatabaseReference;

public final class FlagSetTimeout extends TimerTask {
    public final Timer timer;
    public final DatabaseReference ref;
    public final FlagSetListener listener;
    public final boolean flag;

    public FlagSetTimeout(Timer timer, DatabaseReference ref, FlagSetListener listener, boolean flag) {
        this.timer = timer;
        this.ref = ref;
        this.listener = listener;
        this.flag = flag;
    }

    @Override
    public final void run() {
        timer.cancel();
        ref.removeEventListener(listener);
        ref.setValue(flag);
    }
}
