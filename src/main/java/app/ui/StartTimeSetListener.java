/*
 * Handles the time picked in a time dialog for one reminder day. The picked time becomes the end
 * of that day's reminder times and the stored start is kept. The update is validated, then written
 * to the signed-in user's prf/rmdr/tms node. reminderIndex chooses the day's reminder setting, and
 * its key selects which list of times changes.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import app.alarm.PeripheryUpdater;
import app.handlers.AppState;

import com.valrato.water.alarm.data.realtimedatabase.entities.DayReminderTime;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.RemindingTimesActivity;
import com.google.firebase.auth.FirebaseAuth;

import remote.RemoteLogger;

import java.util.HashMap;
import java.util.List;

public final class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final MainActivity activity;
    public final int reminderIndex;

    public StartTimeSetListener(MainActivity mainActivity, int reminderIndex) {
        this.activity = mainActivity;
        this.reminderIndex = reminderIndex;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        MainActivity mainActivity = this.activity;
        String str = MainActivity.TAG;

        mainActivity.getClass();

        // Times sharing the key of the chosen day's setting. Their first entry gives the start
        // that is kept, so the list cannot be empty.
        List<DayReminderTime> list = (List) RemindingTimesActivity.getTimesByKey(AppState.getInstance().getReminderSettings2())
                .get(RemindingTimesActivity.getKey(ReminderSettings2.getRemindingTimeOfDaySafely(AppState.getInstance().getReminderSettings2(), this.reminderIndex)));
        // Picked time as milliseconds since midnight: 22:15 gives 22*3600000 + 15*60000 =
        // 80,100,000.
        int endMillis = (hourOfDay * 3600000) + (60000 * minute);
        HashMap<String, Object> hashMap = RemindingTimesActivity.buildTimesUpdate(list, DayReminderTime.getStartMillisOfDayOrDefault(list.get(0)), endMillis);

        // A rejected map ends here, before anything is stored or rescheduled.
        if (!RemindingTimesActivity.validateTimes(mainActivity, hashMap)) {
            return;
        }

        // Once stored, the next reminder is set from the new times, as after any reminder change.
        final Context appContext = mainActivity.getApplicationContext();
        // Completes later on the database callback. The reminder is set again only on success, and
        // only the application context is captured, not the activity.
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms").updateChildren(hashMap, (error, ref) -> {
            if (error == null) {
                PeripheryUpdater.onReminderSettingsSaved(appContext);
            }
        });
    }
}
