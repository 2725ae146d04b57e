package dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import analytics.Analytics;
import app.notification.NotificationHelper;
import settings.AppSettings;

import com.valrato.water.alarm.ui.DrinkReminderPopupActivity;
import com.valrato.water.alarm.ui.MainActivity;

/**
 * "Drink water" in the reminder popup: the reminder is answered, so the snooze count starts over,
 * the reminder notification goes away and the app opens as from the reminder notification
 * (caller 10).
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final DrinkReminderPopupActivity activity;

    public ConfirmClickListener(DrinkReminderPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The popup's automatic snooze must not fire once the reminder is answered.
        activity.cancelSnoozeTimer();
        Bundle params = new Bundle();
        // Without reminder settings, the event is logged with no extra parameters.
        if (activity.reminderSettings != null) {
            Analytics.addReminderSettings(params, activity.reminderSettings);
        }
        Analytics.getInstance(activity).logEvent("drink_popup_drink", params);
        AppSettings.getInstance(activity).setSnoozeCount(0);
        NotificationHelper.cancelNotification(activity);
        // The dialog closes before the main screen opens, and the popup activity finishes so it
        // does not stay behind it.
        dialog.dismiss();
        activity.startActivity(MainActivity.createIntent(activity, 10));
        activity.finish();
    }
}
