/*
 * When the REENGAGE action arrives and the stored engagement count is zero or below, a
 * reengagement notification is posted. An analytics event is then logged and
 * ReminderHelper.reschedule is called. The notification text falls back to a string resource and
 * the source falls back to "empty". A tap on the notification opens MainActivity through a widget
 * intent that carries these values as extras.
 */
package com.valrato.water.alarm.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valrato.water.alarm.ui.MainActivity;

import analytics.Analytics;
import app.notification.NotificationHelper;
import app.notification.ReminderHelper;
import settings.AppSettings;

public class ReengagementReceiver extends BroadcastReceiver {

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null &&
                intent != null &&
                !TextUtils.isEmpty(intent.getAction())) {

            String action = intent.getAction();
            // A positive engagement count skips everything, including the reschedule call at the
            // end.
            if (action.equals("hydrillo.action.REENGAGE") &&
                    AppSettings.getInstance(context).getEngagementCount() <= 0) {

                // The text starts as null here, so the string resource is used as the notification
                // text.
                String days = null;
                if (TextUtils.isEmpty(days)) {
                    days = context.getString(2131887138);
                }

                String source = null;
                if (TextUtils.isEmpty(source)) {
                    source = "empty";
                }


                //region ------Show notification
                Intent intentMain = MainActivity.createWidgetIntent(context, 11);
                intentMain.putExtra("reengagement_noti_days", -1);
                intentMain.putExtra("reengagement_noti_source", source);
                intentMain.putExtra("notification", true);

                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, "drink-notification");
                // The fixed request code 1018 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                // and overwrites its extras each time. A mutability flag such as FLAG_IMMUTABLE is
                // required when targeting Android 12 and above.
                PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 1018, intentMain, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Auto-cancel removes the notification once the user taps it.
                notiBuilder
                        .setContentTitle(context.getString(2131886252))
                        .setCategory("status")
                        .setColor(0xFF00FFFF)
                        .setPriority(0)
                        .setContentText(days)
                        .setSmallIcon(2131231286)
                        .setContentIntent(pendingIntentMain)
                        .setAutoCancel(true);

                // A fixed notification id means a new reengagement notification replaces the
                // previous one. Its channel exists only once a reminder was shown.
                NotificationHelper.createReminderChannel(context);
                NotificationManagerCompat.from(context).notify(4, notiBuilder.build());
                //endregion ------Show notification

                //App based analytics
                Analytics analytics = Analytics.getInstance(context);
                Bundle eventProperties = new Bundle();
                eventProperties.putInt("reengage_days_since_install", -1);
                eventProperties.putString("reengage_source", source);
                analytics.logEvent("reengagement_shown");


                // This is reached only after the notification is posted and the count check has
                // passed. It receives the caller name as a string.
                ReminderHelper.reschedule(context, "ReengagementService");
            }
        }
    }
}
