/*
 * A timer task for a StatisticFragment whose run posts a TaskRunnable of kind 3 to the main
 * looper, off the Timer's thread.
 */
package app.dashboard;

import runnables.TaskRunnable;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class SyncLoadTask extends TimerTask
{
    public final StatisticFragment owner;

    public SyncLoadTask(StatisticFragment friendsFragment)
    {
        owner = friendsFragment;
    }

    @Override
    public final void run()
    {
        (new Handler(Looper.getMainLooper())).post(new TaskRunnable(this, 3));
    }
}
