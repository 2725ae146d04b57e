package diary;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Timeout of the day's weight in child-event mode (no weight stored yet delivers no child): posts
 * RefreshTask kind 0, which counts the weight as loaded and goes on with the lifestyle.
 */
public final class ScheduledRefreshTask extends TimerTask {
    public final DiaryDayFragment owner;

    public ScheduledRefreshTask(DiaryDayFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(new RefreshTask(this, 0));
    }
}
