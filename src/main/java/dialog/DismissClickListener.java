package dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import analytics.Analytics;
import settings.AppSettings;

import com.valrato.water.alarm.ui.DrinkReminderPopupActivity;

/**
 * "Cancel" in the reminder popup: the reminder is dismissed without a snooze, so the snooze count
 * starts over; the next reminder stays as scheduled.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final DrinkReminderPopupActivity activity;

    public DismissClickListener(DrinkReminderPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stops the automatic snooze, since the reminder is now answered.
        activity.cancelSnoozeTimer();
        Bundle params = new Bundle();
        if (activity.reminderSettings != null) {
            Analytics.addReminderSettings(params, activity.reminderSettings);
        }
        Analytics.getInstance(activity).logEvent("drink_popup_dismiss", params);
        // Unlike confirm, the reminder notification is not cancelled here.
        AppSettings.getInstance(activity).setSnoozeCount(0);
        dialog.dismiss();
        // Nothing else opens; the popup activity just ends.
        activity.finish();
    }
}
