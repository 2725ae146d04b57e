/*
 * A timer task for a StatisticFragment whose run posts a TaskDispatcher of kind 7 to the main
 * looper, off the Timer's thread.
 */
package app.dashboard;

import bratevel.TaskDispatcher;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class FriendsLoadTask extends TimerTask
{
    public final StatisticFragment owner;

    public FriendsLoadTask(StatisticFragment friendsFragment)
    {
        owner = friendsFragment;
    }

    @Override
    public final void run()
    {
        (new Handler(Looper.getMainLooper())).post(new TaskDispatcher(this, 7));
    }
}
