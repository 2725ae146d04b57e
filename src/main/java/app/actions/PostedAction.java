package app.actions;

import app.ui.MainView;

import com.valrato.water.alarm.ui.team.friend.FriendDetailActivity;

import friend.list.AdapterRefreshTask;
import friend.list.FriendDetailTask;
import friend.list.FriendListAdapter;

/**
 * Work posted to the main looper for its target; kind selects the work and target must have the
 * type that kind casts to. Kind 3: the main screen hears that a drink request it started (for
 * example from an app shortcut) has finished. Kind 4: the friends list stops waiting for its
 * friends' records (AdapterRefreshTask). Kind 5: the friend screen's record did not come in time
 * (FriendDetailTask).
 */
public final class PostedAction implements Runnable {
    public final Object target;
    public final int kind;

    public PostedAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Each kind casts its target, so a target of another type throws ClassCastException. An
        // unknown kind throws instead of doing nothing.
        switch (kind) {
            case 3:
                ((MainView) target).onEmptyCallback();
                return;
            case 4: {
                // Friends whose records came are shown; the rest stay out until they come.
                FriendListAdapter adapter = ((AdapterRefreshTask) target).adapter;
                // The check makes the work happen once. A second posting, or a load that already
                // finished, finds loading false and skips the refresh.
                if (adapter.loading) {
                    adapter.loading = false;
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 5: {
                FriendDetailActivity activity = ((FriendDetailTask) target).activity;
                // A screen that is finishing, or whose challenge has already come, shows no error.
                if (!activity.isFinishing() && activity.challenge == null) {
                    FriendDetailActivity.showLoadError(activity);
                }
                return;
            }
            default:
                throw new IllegalStateException("PostedAction: no work for kind " + kind);
        }
    }
}
