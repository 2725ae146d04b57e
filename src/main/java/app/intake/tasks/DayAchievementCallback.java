/*
 * Decides whether the new intake should count as reaching the day's target, using a one-off
 * Firebase read of the day's achievement value, and then passes the intake to the activity's
 * saveIntake. This listener races a DayAchievementTimeoutTask on the activity's shared
 * timeoutTimer. Whichever side runs cancels that timer and detaches this listener from the request
 * before saving. On a read failure it reports the error, shows a network toast and re-enables the
 * cup grid instead of saving.
 */
package app.intake.tasks;

import android.util.Log;
import android.widget.Toast;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import e.CrashLogger;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class DayAchievementCallback implements ValueEventListener {

    /**
     * The activity supplies the shared timer, the grid, the adapter and the saveIntake step.
     */
    public final IntakeActivity activity;
    /**
     * The same reference this object is registered on, so it can detach itself.
     */
    public final DatabaseReference request;
    public final Cup entry;
    public final long startTime;
    public final WaterIntake waterIntake;
    /**
     * Compared against startTime to decide the achievement flag.
     */
    public final long target;

    public DayAchievementCallback(final IntakeActivity activity, final DatabaseReference request,
                                  final Cup entry, final long startTime,
                                  final WaterIntake waterIntake,
                                  final long target) {
        this.activity = activity;
        this.request = request;
        this.entry = entry;
        this.startTime = startTime;
        this.waterIntake = waterIntake;
        this.target = target;
    }

    @Override
    public final void onCancelled(DatabaseError e) {
        Log.e(IntakeActivity.TAG, "error requesting achievement of this day when inserting");
        CrashLogger.log("error requesting achievement of this day " +
                "when inserting");
        CrashLogger.logException(e.toException());

        Toast.makeText(activity, activity.getString(R.string.network_error),
                Toast.LENGTH_LONG).show();

        // The listener is detached after a failure so a later event cannot fire this callback
        // again; the grid is enabled again and its cups reloaded so the user can retry.
        request.removeEventListener(this);
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }

        activity.gridView.setEnabled(true);
        activity.adapter.refresh();
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // The timer is cancelled first so the timeout task does not also save after this answer
        // has arrived.
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }
        request.removeEventListener(this);

        // The flag is true only when the location holds no value and startTime is at least target.
        // For example, with startTime 2500 and target 2000, an empty snapshot gives true, while
        // any stored value gives false.
        final boolean targetAchieved =
                snapshot.getValue(Integer.class) == null && startTime >= target;
        activity.saveIntake(entry, startTime, waterIntake, targetAchieved);
    }
}
