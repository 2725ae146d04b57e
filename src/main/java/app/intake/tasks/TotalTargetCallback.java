package app.intake.tasks;

import android.util.Log;
import android.widget.Toast;

import app.handlers.AppState;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import com.google.android.play.core.appupdate.d_2;

import database.DataError;
import database.DataListener;
import database.DataSnapshot;
import database.LoadCallback;
import util.OptionalResult;

/**
 * Loads the day's target before an insert; a missing, null or non-positive value falls back to the
 * app default.
 */
public final class TotalTargetCallback implements LoadCallback {

    public final IntakeActivity activity;
    public final DataListener request;
    public final Cup entry;
    public final long startTime;
    public final WaterIntake waterIntake;

    public TotalTargetCallback(final IntakeActivity activity, final DataListener request,
                               final Cup entry, final long startTime,
                               final WaterIntake waterIntake) {
        this.activity = activity;
        this.request = request;
        this.entry = entry;
        this.startTime = startTime;
        this.waterIntake = waterIntake;
    }

    @Override
    public final void onLoaded(final DataSnapshot snapshot) {
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }
        request.removeListener(this);

        // Only the first child is read; an empty result gives null.
        final DataSnapshot snapshotValue = OptionalResult.firstOrNull(snapshot.getChildren());

        long target;
        if (snapshotValue == null) {
            target = -1;
        } else {
            final Long targetL = snapshotValue.getValue(Long.class);
            target = targetL != null ? targetL : -1;
        }

        // Zero, a negative value, or -1 for a missing value all mean no usable target.
        if (target <= 0) {
            target = AppState.getInstance().getDefaultTarget();
        }
        IntakeActivity.onTotalTargetLoaded(activity, entry, startTime, waterIntake, target);
    }

    @Override
    public final void onFailed(final DataError e) {
        Log.e(IntakeActivity.TAG, "error requesting total target of this day " +
                "when inserting");
        d_2.m("error requesting total target of this day " +
                "when inserting");
        d_2.o(e.toException());

        Toast.makeText(this.activity, this.activity.getString(R.string.network_error),
                Toast.LENGTH_LONG).show();

        // The listener is detached after a failure so it cannot fire again; the button and loader
        // are reset so the user can retry.
        request.removeListener(this);

        this.activity.confirmButton.setEnabled(true);
        this.activity.loadingIndicator.hide();
    }
}
