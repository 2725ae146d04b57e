package com.valrato.water.alarm.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;

import app.alarm.PeripheryUpdater;

/**
 * The periodic (job 12466, every 30 minutes) and the delayed (job 12467) update of the app's
 * periphery: the widgets and the permanent notification show the current state of the day, and
 * the reminder alarm is set from it (also across midnight, when no screen is used).
 */
public class PeripheryUpdatePeriodicJobService extends JobService {

    public static final String TAG = "PeripheryUpdatePeriodicJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Both jobs run the same steps, so the job id is never checked.
        Bundle extras = new Bundle();
        extras.putBoolean("UPDATE_ALL_WIDGETS", true);
        extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
        extras.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        new PeripheryUpdater(extras).start(this, TAG, () -> jobFinished(params, false));
        // True holds the job until the updater's callback; jobFinished with false asks for no
        // retry, while the periodic job still recurs on its schedule.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
