/*
 * Chain step after the reminder read. It parses the user profile and requests the weight ("wgt")
 * entry for the goal day, passing the profile to ProfileSaveCallback. Later steps reach the
 * reminder settings through this step.
 */
package app.goal;

import e.CrashLogger;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class WeightSaveCallback implements ValueEventListener {
    public final ReminderSaveCallback outer;

    /**
     * Reminder settings; the final step derives the target state from them with
     * WeightQueries.stateAt at the goal day.
     */
    public final ReminderSettings2 reminder;


    public WeightSaveCallback(ReminderSaveCallback outer, ReminderSettings2 reminder) {
        this.outer = outer;
        this.reminder = reminder;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        UserProfile profile = UserProfile.parseProfile(snapshot, null);
        ReminderSaveCallback reminderCb = this.outer;
        // ReminderSaveCallback's outer.outer is the TargetFetchCallback, whose outer is the
        // chain's GoalDateCallback.
        TargetFetchCallback callback = reminderCb.outer.outer;
        GoalDateCallback goalDateCb = callback.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        Query prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "wgt");
        TargetQuery.forDay(goalDateCb.time, prefRepo)
                .addListenerForSingleValueEvent(new ProfileSaveCallback(this, profile));
    }

    /**
     * Logs the failure and clears loading; no weight read is made.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
        CrashLogger.logException(error.toException());
        ReminderSaveCallback reminderCb = this.outer;
        TargetFetchCallback callback = reminderCb.outer.outer;
        GoalDateCallback goalDateCb = callback.outer;
        goalDateCb.fragment.loading = false;
    }
}
