/*
 * A timer task for a StatisticFragment whose run posts a RefreshTask of kind 6 to the main looper,
 * off the Timer's thread.
 */
package app.dashboard;

import diary.RefreshTask;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class OverviewLoadTask extends TimerTask
{
    public final StatisticFragment owner;

    public OverviewLoadTask(StatisticFragment friendsFragment)
    {
        owner = friendsFragment;
    }

    @Override
    public final void run()
    {
        (new Handler(Looper.getMainLooper())).post(new RefreshTask(this, 6));
    }
}
