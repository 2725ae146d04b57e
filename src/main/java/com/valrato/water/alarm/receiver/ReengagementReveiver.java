/*
 * Handles the re-engage broadcast. It ignores null input, any action other than
 * hydrocoach.action.REENGAGE, and users whose engagement count is above zero. Otherwise it posts
 * one notification that opens MainActivity with the days and source as extras, logs a
 * reengagement_shown event with the same two values, and then calls AlarmScheduler with the
 * ReengagementService name.
 */
package com.valrato.water.alarm.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.MainActivity;

import androidx.core.app.NotificationCompat;

import analytics.Analytics;

import util.AlarmScheduler;

import settings.AppSettings;

/**
 * Shows the re-engagement notification
 */
public class ReengagementReveiver extends BroadcastReceiver {

    /**
     * Starting value for daysSinceInstall; the default-text branch below replaces it with -1.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (!action.equals("hydrocoach.action.REENGAGE")) {
            return;
        }

        final AppSettings pref = AppSettings.getInstance(context);
        // Any count above zero ends here, so neither the notification nor the scheduling call
        // below runs.
        if (pref.getEngagementCount() > 0) {
            return;
        }

        int daysSinceInstall = DEFAULT_VALUE;
        String reengageSource = null;
        String reengageText;
        // reengageSource is null at this point, so isEmpty is true and the else branch always
        // runs: default string, source "empty", days -1.
        if (!TextUtils.isEmpty(reengageSource)) {
            reengageText = null;
        } else {
            // Set default Notification Text
            reengageText = context.getString(R.string.reminder_short_text_second_glas_delay_1x_7);

            // Set default Notification Source "empty"
            reengageSource = "empty";
            daysSinceInstall = -1;
        }

        showReengagementNotification(context, reengageText, daysSinceInstall, reengageSource);

        // Comes after the notification is posted; each early return above skips it.
        AlarmScheduler.schedule(context, "ReengagementService");
    }

    private void showReengagementNotification(Context context, String text, int daysSinceInstall, String source) {
        PendingIntent pendingIntent;

        Intent mainIntent = MainActivity.createIntent(context, 11);
        mainIntent.putExtra("reengagement_noti_days", daysSinceInstall);
        mainIntent.putExtra("reengagement_noti_source", source);
        // Request code 1018 with FLAG_UPDATE_CURRENT: a later call with a matching intent reuses
        // the same PendingIntent and replaces its extras with the new days and source.
        pendingIntent = PendingIntent.getActivity(context, 1018,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.app_name);

        final NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "drink-notification");
        nb.setContentTitle(title);
        nb.setCategory("status");
        nb.setColor(-16711681);
        nb.setPriority(Notification.PRIORITY_DEFAULT);
        nb.setContentText(text);
        nb.setSmallIcon(R.drawable.ic_drop_white_24dp);
        nb.setContentIntent(pendingIntent);
        // Tapping the notification both opens MainActivity through the content intent and removes
        // the notification.
        nb.setAutoCancel(true);

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Fixed id 4 with no tag, so a repeat broadcast replaces the shown notification instead of
        // adding a second one.
        notificationManager.notify(4, nb.build());

        // Track Analytics
        final Analytics analytics = Analytics.getInstance(context);
        final Bundle bundle = new Bundle();
        bundle.putInt("reengage_days_since_install", daysSinceInstall);
        bundle.putString("reengage_source", source);
        analytics.logEvent("reengagement_shown", bundle);
    }
}
