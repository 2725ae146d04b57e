package dialog;

import android.content.DialogInterface;

import com.valrato.water.alarm.ui.DrinkReminderPopupActivity;

/**
 * "Snooze" in the reminder popup: the same as the popup's automatic snooze.
 */
public final class SnoozeClickListener implements DialogInterface.OnClickListener {

    public final DrinkReminderPopupActivity activity;

    public SnoozeClickListener(DrinkReminderPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike confirm and dismiss, the snooze count is not reset and the activity is not
        // finished here.
        dialog.dismiss();
        DrinkReminderPopupActivity.snooze(activity);
    }
}
