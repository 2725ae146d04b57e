package app.goal;

import parsers.DrinkLogReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import s5.m_2;
import s5.p_2;

/**
 * Chain step after the weight entry is read: keeps the profile and requests the lifestyle for the
 * goal date.
 */
public final class ProfileSaveCallback implements p_2 {
    public final WeightSaveCallback outer;

    public final UserProfile profile;

    public ProfileSaveCallback(WeightSaveCallback outer, UserProfile profile) {
        this.outer = outer;
        this.profile = profile;
    }

    @Override
    public final void C(s5.c_2 snapshot) {
        DrinkLog drinkLog = DrinkLogReader.parse(snapshot);
        WeightSaveCallback weightCb = this.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        // Stops when the fragment is paused; loading is cleared.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        // The next query uses the "lfstl" key; its result goes to UnitSaveCallback with the weight
        // entry.
        m_2 prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().f, "lfstl");
        TargetQuery.forDate(weightCb.outer.outer.outer.outer.time, prefRepo)
                .c(new UnitSaveCallback(this, drinkLog));
    }

    @Override
    public final void b(s5.d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        WeightSaveCallback weightCb = this.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
