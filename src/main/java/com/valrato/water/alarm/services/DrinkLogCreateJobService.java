package com.valrato.water.alarm.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;

import app.alarm.DrinkLogCrudIntent;

/**
 * Job 12469, scheduled by NotificationActionReceiver when a cup of a notification is tapped: runs
 * the drink request that the job's transient extras carry (a create request with the cup's id).
 */
public class DrinkLogCreateJobService extends JobService {

    public static final String TAG = "DrinkLogCreateJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        Bundle extras = params.getTransientExtras();
        // Without extras there is no request; false tells the system the job is already finished.
        if (extras == null || extras.isEmpty()) {
            return false;
        }
        Intent intent = new Intent("hydrillo.action.CREATE_DRINK_LOG").putExtras(extras);
        new DrinkLogCrudIntent(intent).start2(this, TAG, () -> jobFinished(params, false));
        // True keeps the job, and its wake lock, held until the request's callback calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
