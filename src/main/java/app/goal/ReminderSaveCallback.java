/*
 * Chain step after the reminder read. It parses the reminder settings and loads the user profile
 * through Database.loadProfile, handing the settings to a WeightSaveCallback.
 */
package app.goal;

import e.CrashLogger;
import parsers.ReminderReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;

import data.Database;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class ReminderSaveCallback implements ValueEventListener {
    public final ReminderFetchCallback outer;

    /**
     * Newest stored target; the final step logs goal analytics only when this is null or its day
     * is not after the target state's day.
     */
    public final DailyRecord record;

    public ReminderSaveCallback(ReminderFetchCallback outer, DailyRecord record) {
        this.outer = outer;
        this.record = record;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        ReminderSettings2 reminder = ReminderReader.parse(snapshot);
        ReminderFetchCallback reminderCb = this.outer;
        TargetFetchCallback targetCb = reminderCb.outer;
        GoalDateCallback goalDateCb = targetCb.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        // The profile comes from the Database loader rather than from a path built here;
        // WeightSaveCallback receives its snapshot.
        Database.getInstance().loadProfile(new WeightSaveCallback(this, reminder));
    }

    /**
     * Logs the failure and clears loading; the profile is not loaded.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
        CrashLogger.logException(error.toException());
        ReminderFetchCallback reminderCb = this.outer;
        TargetFetchCallback targetCb = reminderCb.outer;
        GoalDateCallback goalDateCb = targetCb.outer;
        goalDateCb.fragment.loading = false;
    }
}
