package app.goal;

import parsers.PregnancyStateReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import s5.m_2;
import s5.p_2;

/**
 * Chain step after pregnancy data is read: holds weather and requests the nursing state for the
 * goal date.
 */
public final class PrefSaveCallback implements p_2 {
    public final ThirdSaveCallback outer;

    public final WeatherData weather;

    public PrefSaveCallback(ThirdSaveCallback outer, WeatherData weather) {
        this.outer = outer;
        this.weather = weather;
    }

    @Override
    public final void C(s5.c_2 snapshot) {
        PregnancyState pregnancyState = PregnancyStateReader.parse(snapshot);
        UnitSaveCallback unitCb = this.outer.outer;
        GoalDateCallback goalDateCb = unitCb.outer.outer.outer.outer.outer.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        // Stops when the fragment is paused; loading is cleared so it does not stay stuck.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        // The next query uses the "nrsg" key; its result feeds the final save step.
        m_2 prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().f, "nrsg");
        TargetQuery.forDate(unitCb.outer.outer.outer.outer.outer.outer.time, prefRepo)
                .c(new GoalCompleteSaveCallback(this, pregnancyState));
    }

    @Override
    public final void b(s5.d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        ThirdSaveCallback thirdCb = this.outer;
        UnitSaveCallback unitCb = thirdCb.outer;
        WeightSaveCallback weightCb = unitCb.outer.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
