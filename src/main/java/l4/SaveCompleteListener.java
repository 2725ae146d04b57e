package l4;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.ui.team.PublicNameActivity;

import e.CrashLogger;

/**
 * End of the public-name chain: the multi-path save of the public record, profile and flags.
 * Saved, the screen closes with RESULT_OK; failed, the user gets the start error and the inputs
 * back. flags and profile are the records that were written.
 */
public final class SaveCompleteListener implements OnCompleteListener<Void> {

    public final PublicNameActivity activity;
    public final UserPreferences flags;
    public final UserProfile profile;

    public SaveCompleteListener(PublicNameActivity activity, UserPreferences flags, UserProfile profile) {
        this.activity = activity;
        this.flags = flags;
        this.profile = profile;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // A screen that is closing or already gone is not touched, and the result of the save is
        // dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!task.isSuccessful()) {
            // A failed task can come without an exception, so only the log depends on it; the
            // error screen is shown either way.
            if (task.getException() != null) {
                Log.e(PublicNameActivity.TAG, "error saving the public name", task.getException());
                CrashLogger.logException(task.getException());
            }
            activity.showStartError();
            return;
        }
        // The result must be set before finish so that it reaches the caller.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
