package app.sync;

import java.util.Timer;

import s5.c_2;
import s5.d_2;
import s5.g_2;
import s5.p_2;

/**
 * One-shot read of ref that writes flag only if nothing is stored there. It shares its timer with
 * FlagSetTimeout.
 */
public final class FlagSetListener implements p_2 {
    public final Timer timer;
    public final g_2 ref;
    public final boolean flag;

    public FlagSetListener(Timer timer, g_2 ref, boolean flag) {
        this.timer = timer;
        this.ref = ref;
        this.flag = flag;
    }

    @Override
    public final void C(c_2 dataSnapshot) {
        timer.cancel();
        ref.l(this);
        if (!dataSnapshot.a()) {
            ref.u(flag);
        }
    }

    /**
     * A failed read only stops the race; nothing is written.
     */
    @Override
    public final void b(d_2 error) {
        timer.cancel();
        ref.l(this);
    }
}
