package app.sync;

import app.lifestyle.LifestyleCategory;

import java.util.Timer;

import s5.c_2;
import s5.d_2;
import s5.g_2;
import s5.p_2;

/**
 * One-shot read of ref that writes target.id only if nothing is stored there. It shares its timer
 * with LifestyleTimerTask.
 */
public final class LifestyleTask implements p_2 {
    public final Timer timer;
    public final g_2 ref;
    public final LifestyleCategory target;

    public LifestyleTask(Timer timer, g_2 ref, LifestyleCategory target) {
        this.timer = timer;
        this.ref = ref;
        this.target = target;
    }

    @Override
    public final void C(c_2 dataSnapshot) {
        timer.cancel();
        ref.l(this);
        if (!dataSnapshot.a()) {
            ref.u(target.id);
        }
    }

    @Override
    public final void b(d_2 error) {
        timer.cancel();
        ref.l(this);
    }
}
