package diary;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Timeout of the day's drink logs in child-event mode (an empty day delivers no child): the logs
 * count as loaded and the target is read next. TimerTask runs on the Timer's background thread.
 * The work is reposted to the main looper because it touches the fragment.
 */
public final class MainThreadTimerTask extends TimerTask {
    public final DiaryDayFragment owner;

    public MainThreadTimerTask(DiaryDayFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 0));
    }
}
