package achievements;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

import diary.SwitchRunnable;

/**
 * Timeout of a {@link ProgressLoader}: the Timer's thread posts {@link ProgressLoader#onTimeout}
 * to the main looper (SwitchRunnable's default kind).
 */
public final class TimeoutTask extends TimerTask {
    public final ProgressLoader loader;

    public TimeoutTask(ProgressLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // The Timer's own thread must not touch the loader; posting makes onTimeout run on the
        // main thread, where the Firebase callbacks also run.
        new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 5));
    }
}
