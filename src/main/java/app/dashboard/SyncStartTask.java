/*
 * A timer task that ExportFragment.loadPlan schedules after 500 ms; run posts a TaskRunnable of
 * kind 8 to the main looper, off the Timer's thread.
 */
package app.dashboard;

import android.os.Handler;
import android.os.Looper;

import runnables.TaskRunnable;

import java.util.TimerTask;

public final class SyncStartTask extends TimerTask
{
    public final ExportFragment owner;

    public SyncStartTask(ExportFragment exportFragment)
    {
        owner = exportFragment;
    }

    @Override
    public final void run()
    {
        (new Handler(Looper.getMainLooper())).post(new TaskRunnable(this, 8));
    }
}
