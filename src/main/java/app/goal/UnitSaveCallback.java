/*
 * Chain step after the weight read. It parses the day's lifestyle and requests the weather ("wtr")
 * entry for the goal day, passing the lifestyle to ThirdSaveCallback. A paused page or a failed
 * read only clears loading.
 */
package app.goal;

import e.CrashLogger;
import parsers.DayLifestyleReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class UnitSaveCallback implements ValueEventListener {
    public final ProfileSaveCallback outer;

    /**
     * Weight entry stored for the goal day, or null. The final step chooses the new entry's date
     * from it and passes it to WeightRepository.syncWeight as the previous entry.
     */
    public final DrinkLog drinkLog;

    public UnitSaveCallback(ProfileSaveCallback outer, DrinkLog drinkLog) {
        this.outer = outer;
        this.drinkLog = drinkLog;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        DayLifestyle dayLifestyle = DayLifestyleReader.parse(snapshot);
        ProfileSaveCallback profileCb = this.outer;
        WeightSaveCallback weightCb = profileCb.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        Query prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "wtr");
        // ProfileSaveCallback's five outer links reach GoalDateCallback, whose time is the goal
        // day.
        TargetQuery.forDay(profileCb.outer.outer.outer.outer.outer.time, prefRepo)
                .addListenerForSingleValueEvent(new ThirdSaveCallback(this, dayLifestyle));
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // Logs the failure and clears loading; no weather read is made.
        CrashLogger.logException(error.toException());
        ProfileSaveCallback profileCb = this.outer;
        WeightSaveCallback weightCb = profileCb.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
