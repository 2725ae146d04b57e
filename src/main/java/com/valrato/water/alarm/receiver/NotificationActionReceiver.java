/*
 * Handles the create-drink-log notification action on API 26 and above. The tapped notification is
 * replaced in place with an ongoing placeholder, and DrinkLogCreateJobService is scheduled with
 * the intent's extras passed as transient job extras. The notification id is read from an intent
 * extra; if it is missing, neither the placeholder nor the job is produced. Other actions and
 * older Android versions are ignored.
 */
package com.valrato.water.alarm.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valrato.water.alarm.services.DrinkLogCreateJobService;

import app.alarm.DrinkLogCrudIntent;
import app.notification.NotificationHelper;

public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null &&
                intent != null &&
                !TextUtils.isEmpty(intent.getAction())) {

            String action = intent.getAction();

            if ("hydrillo.action.CREATE_DRINK_LOG".equals(action)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int notificationId;
                    // -1 is the fallback for a missing extra. In that case the whole action is
                    // skipped, including the job.
                    notificationId = intent.getIntExtra("noti_action.noti_id", -1);
                    if (notificationId != -1) {

                        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, "perma-notification-1");
                        // The notification is ongoing and not auto-cancelled, so the user cannot
                        // swipe away the placeholder while the job runs. The null content intent
                        // means a tap on it does nothing.
                        notiBuilder
                                .setCategory("alarm")
                                .setColor(-16447993)
                                .setPriority(0)
                                .setSmallIcon(2131231320)
                                .setContentIntent(null)
                                .setShowWhen(true)
                                .setOngoing(true)
                                .setAutoCancel(false);

                        // DecoratedCustomViewStyle keeps the system header and frame around the
                        // custom layout set below.
                        notiBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                        // Placeholder content shown while the drink log job runs
                        RemoteViews textNotificationView = new RemoteViews(context.getPackageName(), 2131558716);
                        textNotificationView.setTextViewText(2131363055, context.getString(2131886631) + " ...");
                        notiBuilder.setCustomContentView(textNotificationView);

                        // Reusing the incoming id replaces the existing notification in place
                        // instead of posting a new one; its channel may not exist yet.
                        NotificationHelper.createPermanentChannel(context);
                        NotificationManagerCompat.from(context).notify(notificationId, notiBuilder.build());

                        //region ------Job scheduling thru JobScheduler
                        Bundle data = intent.getExtras();
                        String tag = DrinkLogCrudIntent.TAG;
                        // Transient extras are held only in memory with the pending job and are
                        // not kept across a reboot. The job runs between 1 ms and about 1 s later.
                        JobInfo.Builder jobBuilder = new JobInfo.Builder(12469, new ComponentName(context, DrinkLogCreateJobService.class))
                                .setTransientExtras(data)
                                .setMinimumLatency(1)
                                .setOverrideDeadline(1000 + 1);

                        JobScheduler jobScheduler = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE));

                        if (jobScheduler != null) {
                            // Any job with id 12469 that has not run yet is dropped first. A
                            // second tap therefore replaces the extras from the first tap.
                            jobScheduler.cancel(12469);
                            jobScheduler.schedule(jobBuilder.build());
                        }
                        //endregion ------Job scheduling thru JobScheduler
                    }
                }
            }
        }
    }
}
