/*
 * Runs one of several deferred tasks picked by kind, each posted to a handler; most call a static
 * step of the target's owner. Kind 0 is what the diary's drink-log timeout posts to the main
 * looper.
 */
package diary;

import achievements.ProgressLoader;
import achievements.TimeoutTask;
import app.dashboard.ExportFragment;
import app.dashboard.SyncStatsTask;
import widgets.StatusBanner;

public final class SwitchRunnable implements Runnable {
    // Selects which task runs.
    public final int kind;
    public final Object target;

    public SwitchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Reached from the drink-log timeout when no child arrived, so the logs count as
                // loaded.
                DiaryDayFragment.onDrinkLogsLoaded(((MainThreadTimerTask) target).owner);
                return;
            case 1:
                com.vungle.ads.f_2.b((com.vungle.ads.internal.executor.i_2) target);
                return;
            case 2:
                com.vungle.ads.internal.j_2.d((com.vungle.ads.internal.j_2) target);
                return;
            case 3:
                ExportFragment.loadProfile(((SyncStatsTask) target).owner);
                return;
            // Resets the banner: its timestamp goes to zero and its view is set to GONE.
            case 4: {
                StatusBanner holder = (StatusBanner) target;
                holder.timestamp = 0L;
                holder.view.setVisibility(8);
                return;
            }
            default:
                // Any kind other than 0 to 4 expects a TimeoutTask and reports its loader as timed
                // out.
                ProgressLoader.onTimeout(((TimeoutTask) target).loader);
                return;
        }
    }
}
