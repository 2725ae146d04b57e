package diary;

import app.dashboard.OverviewLoadTask;
import app.dashboard.StatisticFragment;

/**
 * Runs on the main thread what a timer task posted; kind selects the target:
 * 0: a ScheduledRefreshTask, the weight timeout of a DiaryDayFragment in child-event mode: no
 * weight came, so there is none, and the day goes on with the lifestyle.
 * 6: an OverviewLoadTask, the first-day timeout of a StatisticFragment in child-event mode: the
 * page goes on to its day targets.
 */
public final class RefreshTask implements Runnable {
    public final Object target;
    public final int kind;

    public RefreshTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kind 0 needs a ScheduledRefreshTask target; null weight means the day has no
                // weight.
                DiaryDayFragment fragment = ((ScheduledRefreshTask) target).owner;
                fragment.weight = null;
                // Stops the day's timeout timer, if one is running.
                if (fragment.timeoutTimer != null) {
                    fragment.timeoutTimer.cancel();
                }
                // Marked as loaded before the lifestyle step starts.
                fragment.weightLoaded = true;
                fragment.subscribeLifestyle();
                return;
            }
            case 6:
                StatisticFragment.loadSUntil(((OverviewLoadTask) target).owner);
                return;
            default:
                // A kind with no case fails at once.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
