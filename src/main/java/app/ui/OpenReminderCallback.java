/*
 * Confirm action of a reminder prompt. It opens the reminding-times screen for the reminder at
 * reminderIndex, passing caller code 83, which BaseActivity.callerToString reports as
 * "day_progress".
 */
package app.ui;

import android.content.Intent;

import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.RemindingTimesActivity;

import prompts.ReminderPrompt;

public final class OpenReminderCallback implements ReminderPrompt.Callback {
    public final MainActivity activity;
    public final int reminderIndex;

    public OpenReminderCallback(MainActivity mainActivity, int reminderIndex) {
        this.activity = mainActivity;
        this.reminderIndex = reminderIndex;
    }

    @Override // prompts.ReminderPrompt.Callback
    public final void onConfirm() {
        MainActivity mainActivity = this.activity;
        String str = MainActivity.TAG;
        mainActivity.getClass();
        // The intent is started from the main activity itself, so the new screen opens above it.
        Intent intent = RemindingTimesActivity.createIntent(mainActivity, 83, this.reminderIndex);
        mainActivity.startActivity(intent);
    }
}
