/*
 * Callback that serves two interfaces with one stored object and index. As a reminder prompt
 * callback, it opens the reminding-times screen with caller code 83. As a p_2.a_2, it passes the
 * stored object, reminderIndex and the received object to a_2.e0.
 */
package app.ui;

import android.content.Intent;

import com.applovin.exoplayer2.l.p_2;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.RemindingTimesActivity;

import prompts.ReminderPrompt;

public final class ReminderCallback implements ReminderPrompt.Callback, p_2.a_2 {
    /**
     * The required type depends on the path: onConfirm casts it to MainActivity and invoke casts
     * it to b_2.a_2. The wrong kind throws ClassCastException on that path.
     */
    public final Object context;
    public final int reminderIndex;

    public ReminderCallback(Object obj, int reminderIndex) {
        this.context = obj;
        this.reminderIndex = reminderIndex;
    }

    @Override // prompts.ReminderPrompt.Callback
    public void onConfirm() {
        MainActivity mainActivity = (MainActivity) this.context;
        String str = MainActivity.TAG;
        mainActivity.getClass();
        Intent intent = RemindingTimesActivity.createIntent(mainActivity, 83, this.reminderIndex);
        mainActivity.startActivity(intent);
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public void invoke(Object obj) {
        com.applovin.exoplayer2.a.b_2 listener = (com.applovin.exoplayer2.a.b_2) obj;
        com.applovin.exoplayer2.a.a_2.e0((com.applovin.exoplayer2.a.b_2.a_2) this.context, this.reminderIndex, listener);
    }
}
