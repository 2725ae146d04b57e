package runnables;

import app.dashboard.ExportFragment;
import app.dashboard.ExportStartTask;
import app.dashboard.ProfileStartTask;
import app.dashboard.StatisticFragment;
import app.dashboard.SyncLoadTask;
import app.dashboard.SyncStartTask;

/**
 * Runs on the main thread what a load timeout posted: the stage timed out, so the load goes on
 * with what it has. kind selects the timeout task held in target:
 * <ul>
 * <li>2: {@link ExportStartTask}: the export's first-day read; the export goes on to the day
 * targets;</li>
 * <li>3: {@link SyncLoadTask}: a statistic page's day totals; the page goes on to its first-day
 * read;</li>
 * <li>4: {@link ProfileStartTask}: the export's day targets; it goes on to the starting
 * target;</li>
 * <li>8: {@link SyncStartTask}: the export's starting target; the export starts.</li>
 * </ul>
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // kind must match the class of target; a mismatch throws ClassCastException.
        switch (kind) {
            case 2:
                // Each case hands the timed-out task's owner to the next stage.
                ExportFragment.loadFriends(((ExportStartTask) target).owner);
                return;
            case 3:
                StatisticFragment.loadStatistics(((SyncLoadTask) target).owner);
                return;
            case 4:
                ExportFragment.loadPlan(((ProfileStartTask) target).owner);
                return;
            case 8:
                ExportFragment.startExport(((SyncStartTask) target).owner);
                return;
            default:
                // Thrown on the main thread, so an unknown kind crashes the app.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
