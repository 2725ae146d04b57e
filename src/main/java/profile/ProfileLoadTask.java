package profile;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import analytics.Analytics;
import bratevel.CallbackAdapter;
import controllers.ControllerHolder;
import q3.AuthHelper;

/**
 * Leaves the team, after the user confirmed it on the team screen (ConfirmClickListener): one
 * multi-path update marks the public record as quit (pub/users/&lt;uid&gt;/quit) and clears
 * users/&lt;uid&gt;/prf/flg/useTeam. Runs on the app's executor; the result goes to the screen in
 * holder (CallbackAdapter) on the main thread while the activity lives.
 */
public final class ProfileLoadTask implements Runnable {

    /** CallbackAdapter's kind for the team screen's task. */
    public static final int CALLBACK_KIND = 5;

    public final ControllerHolder holder;
    public final Activity activity;

    public ProfileLoadTask(ControllerHolder holder, Activity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void run() {
        Analytics analytics = Analytics.getInstance(activity);
        // Logged before the update, so attempts that fail, signed out ones too, are counted.
        analytics.logEvent("team_left", analytics.addCommonParams(activity, new Bundle()));
        String uid = AuthHelper.getUid();
        // A task is made either way, so the screen's callback comes through one path; the
        // activity-scoped listener is dropped once the activity stops.
        Task<Void> task;
        if (uid == null) {
            // Signed out: a failed task rather than an early return, so the screen still hears of
            // it.
            task = Tasks.forException(new IllegalStateException("nobody is signed in"));
        } else {
            // One updateChildren at the root writes both paths together, so the record is never
            // quit while the flag still says in the team, or the reverse.
            Map<String, Object> update = new HashMap<>();
            update.put("pub/users/" + uid + "/" + Challenge.DID_QUIT_KEY, true);
            update.put("users/" + uid + "/prf/flg/" + UserPreferences.USE_TEAM, false);
            task = AuthHelper.getRootRef().updateChildren(update);
        }
        ((Task) task).addOnCompleteListener(activity, new CallbackAdapter(holder, CALLBACK_KIND));
    }
}
