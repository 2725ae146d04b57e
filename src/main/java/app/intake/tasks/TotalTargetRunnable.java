/*
 * Timeout fallback for the target read, run on the main thread: it continues the insertion using
 * the default target from AppState.
 */
package app.intake.tasks;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;

import app.handlers.AppState;

public final class TotalTargetRunnable implements Runnable {

    public final TotalTargetTimeoutTask timeoutTask;
    public final Cup entry;
    public final long startTime;
    public final WaterIntake waterIntake;

    public TotalTargetRunnable(final TotalTargetTimeoutTask timeoutTask,
                               final Cup entry,
                               final long startTime,
                               final WaterIntake waterIntake) {
        this.timeoutTask = timeoutTask;
        this.entry = entry;
        this.startTime = startTime;
        this.waterIntake = waterIntake;
    }

    @Override
    public final void run() {
        // No stored target is available after a timeout, so the default is used unconditionally,
        // which matches the callback's fallback.
        long target = AppState.getInstance().getDefaultTarget();
        IntakeActivity.onTargetLoaded(this.timeoutTask.activity,
                entry, startTime, waterIntake, target);
    }
}
