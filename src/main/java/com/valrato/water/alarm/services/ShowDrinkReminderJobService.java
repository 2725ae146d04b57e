package com.valrato.water.alarm.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;

import app.alarm.PeripheryUpdater;

/**
 * Job 12468, scheduled by DrinkReminderReceiver when the reminder alarm goes off: shows the drink
 * reminder notification and sets the alarm of the next reminder.
 */
public class ShowDrinkReminderJobService extends JobService {

    public static final String TAG = "ShowDrinkReminderJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        Bundle extras = new Bundle();
        extras.putBoolean("SHOW_DRINK_NOTIFICATION", true);
        // The next alarm is set in the same run, so each reminder arms its successor.
        extras.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        new PeripheryUpdater(extras).start(this, TAG, () -> jobFinished(params, false));
        // True: the job stays running until the updater's callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
