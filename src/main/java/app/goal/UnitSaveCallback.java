package app.goal;

import parsers.DayLifestyleReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import s5.m_2;
import s5.p_2;

/**
 * Chain step after the lifestyle is read: keeps the weight entry, which may be null, and requests
 * weather for the goal date.
 */
public final class UnitSaveCallback implements p_2 {
    public final ProfileSaveCallback outer;

    public final DrinkLog drinkLog;

    public UnitSaveCallback(ProfileSaveCallback outer, DrinkLog drinkLog) {
        this.outer = outer;
        this.drinkLog = drinkLog;
    }

    @Override
    public final void C(s5.c_2 snapshot) {
        DayLifestyle dayLifestyle = DayLifestyleReader.parse(snapshot);
        ProfileSaveCallback profileCb = this.outer;
        WeightSaveCallback weightCb = profileCb.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        // Stops when the fragment is paused; loading is cleared so the screen can load again.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        // The next query uses the "wtr" key; its result goes to ThirdSaveCallback with the
        // lifestyle.
        m_2 prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().f, "wtr");
        TargetQuery.forDate(profileCb.outer.outer.outer.outer.outer.time, prefRepo)
                .c(new ThirdSaveCallback(this, dayLifestyle));
    }

    @Override
    public final void b(s5.d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        ProfileSaveCallback profileCb = this.outer;
        WeightSaveCallback weightCb = profileCb.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
