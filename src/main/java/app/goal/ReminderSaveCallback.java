package app.goal;

import parsers.ReminderReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;

import data.Database;

import s5.p_2;

/**
 * Chain step after reminder settings are read: keeps the daily record and loads the user profile.
 */
public final class ReminderSaveCallback implements p_2 {
    public final ReminderFetchCallback outer;

    public final DailyRecord record;

    public ReminderSaveCallback(ReminderFetchCallback outer, DailyRecord record) {
        this.outer = outer;
        this.record = record;
    }

    @Override
    public final void C(s5.c_2 snapshot) {
        ReminderSettings2 reminder = ReminderReader.parse(snapshot);
        ReminderFetchCallback reminderCb = this.outer;
        TargetFetchCallback targetCb = reminderCb.outer;
        GoalDateCallback goalDateCb = targetCb.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        // Stops when the fragment is paused; loading is cleared.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        // The profile load is the next step; its callback keeps the reminder settings.
        Database.getInstance().loadProfile(new WeightSaveCallback(this, reminder));
    }

    @Override
    public final void b(s5.d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        ReminderFetchCallback reminderCb = this.outer;
        TargetFetchCallback targetCb = reminderCb.outer;
        GoalDateCallback goalDateCb = targetCb.outer;
        goalDateCb.fragment.loading = false;
    }
}
