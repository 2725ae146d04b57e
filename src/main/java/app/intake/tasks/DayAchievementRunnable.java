/*
 * Timeout fallback for the day-achievement read, run on the main thread: it saves the intake
 * through the activity held by the timeout task, with a flag computed without any stored record.
 */
package app.intake.tasks;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

public final class DayAchievementRunnable implements Runnable {

    public final DayAchievementTimeoutTask timeoutTask;
    public final Cup entry;
    public final long startTime;
    public final WaterIntake waterIntake;
    public final long target;

    public DayAchievementRunnable(final DayAchievementTimeoutTask timeoutTask,
                                  final Cup entry,
                                  final long startTime,
                                  final WaterIntake waterIntake,
                                  final long target) {
        this.timeoutTask = timeoutTask;
        this.entry = entry;
        this.startTime = startTime;
        this.waterIntake = waterIntake;
        this.target = target;
    }

    @Override
    public final void run() {
        // No snapshot is available here, so only the comparison is used. With target 2000, a
        // startTime of 1800 gives false and 2000 gives true.
        final boolean targetAchieved = this.startTime >= this.target;
        this.timeoutTask.activity.saveIntake(entry,
                startTime, waterIntake, targetAchieved);
    }
}
