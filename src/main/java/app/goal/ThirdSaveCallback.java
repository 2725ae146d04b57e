/*
 * Chain step after the lifestyle read. It parses the weather stored for the goal day and requests
 * the pregnancy ("prgnc") entry for that day, passing the weather to PrefSaveCallback. A paused
 * page or a failed read clears loading and ends the chain.
 */
package app.goal;

import e.CrashLogger;
import parsers.WeatherReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class ThirdSaveCallback implements ValueEventListener {
    public final UnitSaveCallback outer;

    /**
     * Stored lifestyle for the goal day. The final step builds an own goal with it, and for a
     * calculated goal passes it to DailyTargetFragment.saveLifestyle next to the chosen activity.
     */
    public final DayLifestyle dayLifestyle;

    public ThirdSaveCallback(UnitSaveCallback outer, DayLifestyle dayLifestyle) {
        this.outer = outer;
        this.dayLifestyle = dayLifestyle;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        WeatherData weatherData = WeatherReader.parse(snapshot);
        UnitSaveCallback unitCb = this.outer;
        WeightSaveCallback weightCb = unitCb.outer.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        Query prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "prgnc");
        // The goal day comes from GoalDateCallback, six outer links above UnitSaveCallback.
        TargetQuery.forDay(unitCb.outer.outer.outer.outer.outer.outer.time, prefRepo)
                .addListenerForSingleValueEvent(new PrefSaveCallback(this, weatherData));
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // Logs the failure and clears loading; no pregnancy read is made.
        CrashLogger.logException(error.toException());
        UnitSaveCallback unitCb = this.outer;
        WeightSaveCallback weightCb = unitCb.outer.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
