package app.goal;

import parsers.WeatherReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import s5.m_2;
import s5.p_2;

/**
 * Chain step after weather is read: keeps the day lifestyle and requests the pregnancy state for
 * the goal date.
 */
public final class ThirdSaveCallback implements p_2 {
    public final UnitSaveCallback outer;

    public final DayLifestyle dayLifestyle;

    public ThirdSaveCallback(UnitSaveCallback outer, DayLifestyle dayLifestyle) {
        this.outer = outer;
        this.dayLifestyle = dayLifestyle;
    }

    @Override
    public final void C(s5.c_2 snapshot) {
        WeatherData weatherData = WeatherReader.parse(snapshot);
        UnitSaveCallback unitCb = this.outer;
        WeightSaveCallback weightCb = unitCb.outer.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        // Stops when the fragment is paused; loading is cleared so the screen can load again.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        // The next query uses the "prgnc" key; its result goes to PrefSaveCallback with the
        // weather.
        m_2 prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().f, "prgnc");
        TargetQuery.forDate(unitCb.outer.outer.outer.outer.outer.outer.time, prefRepo)
                .c(new PrefSaveCallback(this, weatherData));
    }

    @Override
    public final void b(s5.d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        UnitSaveCallback unitCb = this.outer;
        WeightSaveCallback weightCb = unitCb.outer.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
