/*
 * Receives the read of the day's total intake while a cup is being inserted, and passes the
 * resulting total to IntakeActivity.onIntakeTotalLoaded. It shares the activity's timeoutTimer
 * with TotalIntakeTimeoutTask, and both cancel it and detach this listener before continuing. A
 * stored value is used only when it is valid, as described below. In every other case null goes to
 * getTotalIntakeNlSafely, which is the same input the timeout path uses. On a read failure it
 * shows a network toast and re-enables the grid instead of continuing.
 */
package app.intake.tasks;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import e.CrashLogger;

import org.joda.time.base.BaseDateTime;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import dates.DateFormats;

public final class TotalIntakeCallback implements ValueEventListener {

    public final IntakeActivity activity;
    public final DatabaseReference request;
    /**
     * The cup being inserted, passed along once the total is known.
     */
    public final Cup entry;

    public TotalIntakeCallback(final IntakeActivity activity, final DatabaseReference request,
                               final Cup entry) {
        this.activity = activity;
        this.request = request;
        this.entry = entry;
    }

    @Override
    public final void onDataChange(final DataSnapshot snapshot) {
        // Cancelling first keeps the timeout task from also reporting a total.
        if (this.activity.timeoutTimer != null) {
            this.activity.timeoutTimer.cancel();
        }
        this.request.removeEventListener(this);

        // the day's total is stored under "drnk-i/<day key>"
        DailyIntake dailyIntake = null;
        if (snapshot.exists()) {
            final DatabaseReference ref = snapshot.getRef();
            // The parent check keeps a value stored at any other location from being taken as a
            // day total. For example, a Long of 1500 under a parseable key becomes a DailyIntake
            // of that day's millis and 1500.
            if (ref.getParent() != null && TextUtils.equals(ref.getParent().getKey(), "drnk-i")) {
                final BaseDateTime day = DateFormats.parse(ref.getKey());
                final Long totalIntake = snapshot.getValue(Long.class);
                // A key that does not parse as a date, or a value that is not a Long, leaves
                // dailyIntake null.
                if (day != null && totalIntake != null) {
                    dailyIntake = new DailyIntake(day.getMillis(), totalIntake);
                }
            }
        }

        // A null dailyIntake gets whatever total getTotalIntakeNlSafely returns for null.
        final long totalIntakeNl = DailyIntake.getTotalIntakeNlSafely(dailyIntake);
        IntakeActivity.onIntakeTotalLoaded(this.activity, this.entry, totalIntakeNl);
    }

    @Override
    public final void onCancelled(final DatabaseError e) {
        Log.e(IntakeActivity.TAG, "error requesting total intake of this day " +
                "when inserting");
        CrashLogger.log("error requesting total intake of this day " +
                "when inserting");
        // The database error is turned into an exception so the crash logger records its stack and
        // message.
        CrashLogger.logException(e.toException());

        Toast.makeText(this.activity, activity.getString(R.string.network_error),
                Toast.LENGTH_LONG).show();

        // The listener is detached after a failure so it cannot fire again; the grid is enabled
        // again and its cups reloaded so the user can retry.
        request.removeEventListener(this);
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }

        this.activity.gridView.setEnabled(true);
        this.activity.adapter.refresh();
    }

}
