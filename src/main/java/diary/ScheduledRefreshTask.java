package diary;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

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
