/*
 * A timer task that ExportFragment.loadProfile schedules after 500 ms; run posts a TaskRunnable of
 * kind 2 to the main looper, because TimerTask.run executes on the Timer's own thread.
 */
package app.dashboard;

import android.os.Handler;
import android.os.Looper;

import runnables.TaskRunnable;

import java.util.TimerTask;

public final class ExportStartTask extends TimerTask
{
    public final ExportFragment owner;

    public ExportStartTask(ExportFragment exportFragment)
    {
        owner = exportFragment;
    }

    @Override
    public final void run()
    {
        (new Handler(Looper.getMainLooper())).post(new TaskRunnable(this, 2));
    }
}
