/*
 * Timeout side of the total-intake read. When the activity's timeoutTimer fires it, the task
 * cancels that timer and detaches the TotalIntakeCallback. It then continues the insertion on the
 * main thread with the same total the callback uses when no record exists.
 */
package app.intake.tasks;

import android.os.Handler;
import android.os.Looper;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;

import java.util.TimerTask;

import com.google.firebase.database.DatabaseReference;

public final class TotalIntakeTimeoutTask extends TimerTask {

    public final TotalIntakeCallback callback;
    public final IntakeActivity activity;
    public final DatabaseReference request;
    public final Cup entry;

    public TotalIntakeTimeoutTask(final IntakeActivity activity,
                                  final DatabaseReference request,
                                  final TotalIntakeCallback callback, final Cup entry) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
        this.entry = entry;
    }

    @Override
    public final void run() {
        // Timer.cancel may be called from inside the running task; only later scheduled work on
        // that timer is dropped.
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }
        // Detaching stops a late answer from calling onIntakeTotalLoaded a second time.
        request.removeEventListener(callback);

        // Timer tasks run off the main thread, so the continuation is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A null record makes a timeout behave like a day that has no stored total.
            DailyIntake dayFall = null;

            final long nonAddedTotalIntakeNl =
                    DailyIntake.getTotalIntakeNlSafely(dayFall);

            IntakeActivity.onIntakeTotalLoaded(activity, entry, nonAddedTotalIntakeNl);
        });
    }
}
