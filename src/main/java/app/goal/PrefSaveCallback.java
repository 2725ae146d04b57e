/*
 * Chain step after the weather read. It parses the pregnancy state and requests the nursing
 * ("nrsg") entry for the goal day, handing the pregnancy state and itself to
 * GoalCompleteSaveCallback. When the page is paused or the read fails, it clears loading and the
 * chain ends.
 */
package app.goal;

import e.CrashLogger;
import parsers.PregnancyStateReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class PrefSaveCallback implements ValueEventListener {
    public final ThirdSaveCallback outer;

    /**
     * Weather for the goal day from ThirdSaveCallback, passed by the final step to
     * TargetEntryBuilder.
     */
    public final WeatherData weather;

    public PrefSaveCallback(ThirdSaveCallback outer, WeatherData weather) {
        this.outer = outer;
        this.weather = weather;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        PregnancyState pregnancyState = PregnancyStateReader.parse(snapshot);
        UnitSaveCallback unitCb = this.outer.outer;
        // Six outer links from UnitSaveCallback lead back to GoalDateCallback, the chain's first
        // step.
        GoalDateCallback goalDateCb = unitCb.outer.outer.outer.outer.outer.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        Query prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "nrsg");
        // TargetQuery.forDay builds the nursing query for the goal day held by GoalDateCallback.
        TargetQuery.forDay(unitCb.outer.outer.outer.outer.outer.outer.time, prefRepo)
                .addListenerForSingleValueEvent(new GoalCompleteSaveCallback(this, pregnancyState));
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // Logs the failed read and clears loading; no later step runs.
        CrashLogger.logException(error.toException());
        ThirdSaveCallback thirdCb = this.outer;
        UnitSaveCallback unitCb = thirdCb.outer;
        WeightSaveCallback weightCb = unitCb.outer.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
