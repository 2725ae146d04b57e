/*
 * Reads the day's target from a Query and passes it to IntakeActivity.onTargetLoaded together with
 * the cup, the start time and the intake being inserted. Only the first child of the result is
 * used. When there is no child, no Long value, or a value of zero or less, the default target from
 * AppState takes its place. It races TotalTargetTimeoutTask on the activity's timeoutTimer; on a
 * read failure it shows a network toast and re-enables the grid.
 */
package app.intake.tasks;

import android.util.Log;
import android.widget.Toast;

import app.handlers.AppState;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import e.CrashLogger;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import kotlin.collections.CollectionsKt;

public final class TotalTargetCallback implements ValueEventListener {

    public final IntakeActivity activity;
    /**
     * The same query this listener is registered on, so it can detach itself.
     */
    public final Query request;
    public final Cup entry;
    public final long startTime;
    public final WaterIntake waterIntake;

    public TotalTargetCallback(final IntakeActivity activity, final Query request,
                               final Cup entry, final long startTime,
                               final WaterIntake waterIntake) {
        this.activity = activity;
        this.request = request;
        this.entry = entry;
        this.startTime = startTime;
        this.waterIntake = waterIntake;
    }

    @Override
    public final void onDataChange(final DataSnapshot snapshot) {
        // Cancelling first keeps the timeout task from also calling onTargetLoaded.
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }
        request.removeEventListener(this);

        // Only the first child returned by the query is considered; any other children are
        // ignored.
        final DataSnapshot firstChild = CollectionsKt.firstOrNull(snapshot.getChildren());

        long target;
        if (firstChild == null) {
            // -1 acts as a marker for "no stored target" and is replaced by the default below.
            target = -1;
        } else {
            final Long storedTarget = firstChild.getValue(Long.class);
            target = storedTarget != null ? storedTarget : -1;
        }

        // For example, a stored 2500 is kept, while a stored 0, a missing child or a null value
        // all fall back to the default target.
        if (target <= 0) {
            target = AppState.getInstance().getDefaultTarget();
        }
        IntakeActivity.onTargetLoaded(activity, entry, startTime, waterIntake, target);
    }

    @Override
    public final void onCancelled(final DatabaseError e) {
        Log.e(IntakeActivity.TAG, "error requesting total target of this day " +
                "when inserting");
        CrashLogger.log("error requesting total target of this day " +
                "when inserting");
        // The database error is converted to an exception so its details reach the crash logger.
        CrashLogger.logException(e.toException());

        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }
        Toast.makeText(this.activity, this.activity.getString(R.string.network_error),
                Toast.LENGTH_LONG).show();

        // The listener is detached after a failure so it cannot fire again; the grid is enabled
        // again and its cups reloaded so the user can retry.
        request.removeEventListener(this);

        this.activity.gridView.setEnabled(true);
        this.activity.adapter.refresh();
    }
}
