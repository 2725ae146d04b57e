/*
 * Ends the wait for the day-achievement read when the activity's timeoutTimer fires this task. It
 * cancels that timer and detaches the DayAchievementCallback so a late answer is ignored. It then
 * posts a DayAchievementRunnable with the same intake data to the main thread, and that runnable
 * performs the save.
 */
package app.intake.tasks;

import android.os.Handler;
import android.os.Looper;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.intake.IntakeActivity;

import java.util.TimerTask;

import com.google.firebase.database.DatabaseReference;

public final class DayAchievementTimeoutTask extends TimerTask {

    /**
     * Kept only so it can be removed from request when the timeout wins.
     */
    public final DayAchievementCallback callback;
    public final IntakeActivity activity;
    public final DatabaseReference request;
    public final Cup entry;
    public final long startTime;
    public final WaterIntake waterIntake;
    public final long target;

    public DayAchievementTimeoutTask(final IntakeActivity activity,
                                     final DatabaseReference request,
                                     final DayAchievementCallback callback,
                                     final Cup entry, final long startTime,
                                     final WaterIntake WaterIntake,
                                     final long target) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
        this.entry = entry;
        this.startTime = startTime;
        this.waterIntake = WaterIntake;
        this.target = target;
    }

    @Override
    public final void run() {
        // Timer.cancel may be called from inside a running task. This task still completes, but
        // nothing else scheduled on that timer runs afterwards.
        if (this.activity.timeoutTimer != null) {
            this.activity.timeoutTimer.cancel();
        }
        // Detaching here stops a later onDataChange from saving the same intake a second time.
        request.removeEventListener(callback);

        // TimerTask runs on the timer's background thread, so the save is posted to the main
        // looper, where Firebase delivers the listener path too.
        new Handler(Looper.getMainLooper()).post(new DayAchievementRunnable(this, entry,
                startTime, waterIntake, target));
    }
}
