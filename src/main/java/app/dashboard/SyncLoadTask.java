package app.dashboard;

import dispatch.TimerRunnable;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class SyncLoadTask extends TimerTask
{
    public final FriendsFragment owner;

    public SyncLoadTask(FriendsFragment friendsFragment)
    {
        owner = friendsFragment;
    }

    /**
     * This runs on the Timer's thread, so the work is posted to the main looper.
     */
    @Override
    public final void run()
    {
        (new Handler(Looper.getMainLooper())).post(new TimerRunnable(this, 3));
    }
}
