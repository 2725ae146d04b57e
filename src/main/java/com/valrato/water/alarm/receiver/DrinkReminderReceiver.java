/*
 * Receives the drink-reminder alarm broadcast and, on API 26 and above, hands the work to
 * ShowDrinkReminderJobService through JobScheduler. A dismiss broadcast only logs an analytics
 * event. createIntent builds the broadcast whose action matches the check in onReceive.
 */
package com.valrato.water.alarm.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.valrato.water.alarm.services.ShowDrinkReminderJobService;

import analytics.Analytics;

public class DrinkReminderReceiver extends BroadcastReceiver {

    public static final int DEFAULT_CODE = 0;

    /** The broadcast that shows the drink reminder: the intent of the reminder alarm. */
    public static Intent createIntent(Context context) {
        // This action string must equal the one tested in onReceive, or the broadcast is ignored.
        return new Intent(context, DrinkReminderReceiver.class).setAction("hydrillo.action.SHOW_DRINK_NOTI");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context, a null intent or an empty action is ignored without error.
        if (context != null &&
                intent != null &&
                !TextUtils.isEmpty(intent.getAction())) {


            String action = intent.getAction();
            if ("hydrillo.action.SHOW_DRINK_NOTI".equals(action)) {

                // Below API 26, the show action does nothing.
                if (Build.VERSION.SDK_INT >= 26) {

                    // The job becomes eligible 5 seconds after the broadcast and is forced to run
                    // by 10 seconds.
                    JobInfo.Builder jobBuilder = new JobInfo.Builder(12468, new ComponentName(context, ShowDrinkReminderJobService.class))
                            .setMinimumLatency(5000L)
                            .setOverrideDeadline(10 * 1000);

                    JobScheduler jobScheduler = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE));

                    if (jobScheduler != null) {
                        // The fixed id 12468 is cancelled first, so repeated alarms leave at most
                        // one pending job.
                        jobScheduler.cancel(12468);
                        jobScheduler.schedule(jobBuilder.build());
                    }
                }

            } else if ("hydrillo.action.DISMISSED_DRINK_NOTI".equals(action)) {
                Analytics.getInstance(context).logEvent("drink_noti_dismiss");
            }
        }
    }
}
