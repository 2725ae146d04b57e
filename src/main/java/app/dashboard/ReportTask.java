/*
 * A timer task for a StatisticFragment whose run posts a DeferredAction of kind 7 to the main
 * looper, off the Timer's thread.
 */
package app.dashboard;

import app.handlers.DeferredAction;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class ReportTask extends TimerTask
{
    public final StatisticFragment owner;

    public ReportTask(StatisticFragment friendsFragment)
    {
        owner = friendsFragment;
    }

    @Override
    public final void run()
    {
        (new Handler(Looper.getMainLooper())).post(new DeferredAction(this, 7));
    }
}
