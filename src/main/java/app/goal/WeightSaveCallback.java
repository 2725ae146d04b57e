package app.goal;

import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import s5.m_2;
import s5.p_2;

/**
 * Chain step after the profile loads: keeps the reminder settings and requests the weight entry
 * for the goal date.
 */
public final class WeightSaveCallback implements p_2 {
    public final ReminderSaveCallback outer;

    public final ReminderSettings2 reminder;


    public WeightSaveCallback(ReminderSaveCallback outer, ReminderSettings2 reminder) {
        this.outer = outer;
        this.reminder = reminder;
    }

    @Override
    public final void C(s5.c_2 snapshot) {
        UserProfile profile = UserProfile.parseProfile(snapshot, null);
        ReminderSaveCallback reminderCb = this.outer;
        TargetFetchCallback callback = reminderCb.outer.outer;
        GoalDateCallback goalDateCb = callback.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        // Stops when the fragment is paused; loading is cleared so a later attempt can start.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        // The next query uses the "wgt" key; its result goes to ProfileSaveCallback with the
        // profile.
        m_2 prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().f, "wgt");
        TargetQuery.forDate(goalDateCb.time, prefRepo)
                .c(new ProfileSaveCallback(this, profile));
    }

    @Override
    public final void b(s5.d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        ReminderSaveCallback reminderCb = this.outer;
        TargetFetchCallback callback = reminderCb.outer.outer;
        GoalDateCallback goalDateCb = callback.outer;
        goalDateCb.fragment.loading = false;
    }
}
