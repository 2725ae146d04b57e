/*
 * A timer task that holds a FriendDetailActivity and, each time it fires, posts a PostedAction
 * built from itself and the code 5 to the main looper, so that action runs on the UI thread.
 */
package friend.list;

import android.os.Handler;
import android.os.Looper;

import com.valrato.water.alarm.ui.team.friend.FriendDetailActivity;

import app.actions.PostedAction;

import java.util.TimerTask;

public final class FriendDetailTask extends TimerTask {
    public final FriendDetailActivity activity;

    public FriendDetailTask(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(new PostedAction(this, 5));
    }
}
