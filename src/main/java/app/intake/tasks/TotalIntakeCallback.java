package app.intake.tasks;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import com.google.android.play.core.appupdate.d_2;

import org.joda.time.base.BaseDateTime;

import database.DataError;
import database.DataSnapshot;
import database.DatabaseReference;
import database.LoadCallback;
import dates.DayKeyParser;

/**
 * Loads this day's stored total intake before an insert and passes it to the activity.
 */
public final class TotalIntakeCallback implements LoadCallback {

    public final IntakeActivity activity;
    public final DatabaseReference request;
    public final Cup entry;

    public TotalIntakeCallback(final IntakeActivity activity, final DatabaseReference request,
                               final Cup entry) {
        this.activity = activity;
        this.request = request;
        this.entry = entry;
    }

    @Override
    public final void onLoaded(final DataSnapshot snapshot) {
        // Cancelling the timeout first stops TotalIntakeTimeoutTask from reporting a second
        // result.
        if (this.activity.timeoutTimer != null) {
            this.activity.timeoutTimer.cancel();
        }
        this.request.removeListener(this);

        // the day's total is stored under "drnk-i/<day key>"
        DailyIntake dailyIntake = null;
        if (snapshot.exists()) {
            final DatabaseReference ref = snapshot.ref;
            // A value is used only if it sits directly under "drnk-i" and its key parses as a day;
            // any other snapshot counts as no total.
            if (ref.getParent() != null && TextUtils.equals(ref.getParent().getKey(), "drnk-i")) {
                final BaseDateTime day = DayKeyParser.parse(ref.getKey());
                final Long totalIntake = snapshot.getValue(Long.class);
                if (day != null && totalIntake != null) {
                    dailyIntake = new DailyIntake(day.getMillis(), totalIntake);
                }
            }
        }

        // A null dailyIntake, from a missing or malformed value, goes through the safe getter
        // instead of failing.
        final long totalIntakeNl = DailyIntake.getTotalIntakeNlSafely(dailyIntake);
        IntakeActivity.onTotalIntakeLoaded(this.activity, this.entry, totalIntakeNl);
    }

    @Override
    public final void onFailed(final DataError e) {
        Log.e(IntakeActivity.TAG, "error requesting total intake of this day " +
                "when inserting");
        d_2.m("error requesting total intake of this day " +
                "when inserting");
        d_2.o(e.toException());

        Toast.makeText(this.activity, activity.getString(R.string.network_error),
                Toast.LENGTH_LONG).show();

        // The listener is detached after a failure so it cannot fire again; the button and loader
        // are reset so the user can retry.
        request.removeListener(this);

        this.activity.confirmButton.setEnabled(true);
        this.activity.loadingIndicator.hide();
    }

}
