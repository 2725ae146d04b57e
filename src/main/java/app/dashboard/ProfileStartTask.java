/*
 * A timer task that ExportFragment.loadFriends schedules after 1000 ms; run posts a TaskRunnable
 * of kind 4 to the main looper, off the Timer's thread.
 */
package app.dashboard;

import android.os.Handler;
import android.os.Looper;

import runnables.TaskRunnable;

import java.util.TimerTask;

public final class ProfileStartTask extends TimerTask
{
    public final ExportFragment owner;

    public ProfileStartTask(ExportFragment exportFragment)
    {
        owner = exportFragment;
    }

    @Override
    public final void run()
    {
        (new Handler(Looper.getMainLooper())).post(new TaskRunnable(this, 4));
    }
}
