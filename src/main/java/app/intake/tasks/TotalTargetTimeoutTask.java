/*
 * Ends the wait for the target read when the activity's timeoutTimer fires this task. It cancels
 * that timer and detaches the TotalTargetCallback so a late answer cannot continue the insertion a
 * second time. It then posts a TotalTargetRunnable to the main thread, and that runnable proceeds
 * with the default target.
 */
package app.intake.tasks;

import android.os.Handler;
import android.os.Looper;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;

import java.util.TimerTask;

import com.google.firebase.database.Query;

public final class TotalTargetTimeoutTask extends TimerTask {
    public final TotalTargetCallback callback;
    public final IntakeActivity activity;
    public final Query request;
    public final Cup entry;
    public final long startTime;
    public final WaterIntake waterIntake;

    public TotalTargetTimeoutTask(final IntakeActivity activity,
                                  final Query request,
                                  final TotalTargetCallback callback,
                                  final Cup entry, final long startTime,
                                  final WaterIntake WaterIntake) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
        this.entry = entry;
        this.startTime = startTime;
        this.waterIntake = WaterIntake;
    }

    @Override
    public final void run() {
        // Timer.cancel is permitted from inside a running task; this run completes, and no further
        // tasks on that timer run.
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }
        // After detaching, the callback's onDataChange no longer fires, so only the runnable
        // continues.
        request.removeEventListener(callback);

        // The continuation is posted to the main looper because this task runs on the timer's
        // background thread.
        new Handler(Looper.getMainLooper()).post(new TotalTargetRunnable(this, entry,
                startTime, waterIntake));
    }
}
