/*
 * A timer task whose run, called on the Timer's background thread, posts a PostedAction built from
 * this task and the code 4 to the main looper, so that action runs on the UI thread.
 */
package friend.list;

import android.os.Handler;
import android.os.Looper;

import app.actions.PostedAction;

import java.util.TimerTask;

public final class AdapterRefreshTask extends TimerTask {
    public final FriendListAdapter adapter;

    public AdapterRefreshTask(FriendListAdapter friendListAdapter) {
        this.adapter = friendListAdapter;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(new PostedAction(this, 4));
    }
}
