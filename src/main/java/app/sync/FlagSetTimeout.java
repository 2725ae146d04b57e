package app.sync;

import java.util.Timer;
import java.util.TimerTask;

import s5.g_2;

/**
 * Timeout side of FlagSetListener. It detaches the listener and writes flag whatever is stored.
 */
public final class FlagSetTimeout extends TimerTask {
    public final Timer timer;
    public final g_2 ref;
    public final FlagSetListener listener;
    public final boolean flag;

    public FlagSetTimeout(Timer timer, g_2 ref, FlagSetListener listener, boolean flag) {
        this.timer = timer;
        this.ref = ref;
        this.listener = listener;
        this.flag = flag;
    }

    @Override
    public final void run() {
        timer.cancel();
        ref.l(listener);
        ref.u(flag);
    }
}
