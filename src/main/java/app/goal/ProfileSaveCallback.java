/*
 * Chain step after the profile load. It parses the weight entry stored for the goal day, which may
 * be null, and requests the lifestyle ("lfstl") entry for the same day through a UnitSaveCallback
 * that keeps the weight entry.
 */
package app.goal;

import e.CrashLogger;
import parsers.DrinkLogReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.google.firebase.auth.FirebaseAuth;

import prefs.PreferenceReader;
import queries.TargetQuery;

import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class ProfileSaveCallback implements ValueEventListener {
    public final WeightSaveCallback outer;

    /**
     * Profile loaded by the previous step; the final step updates its gender and birth date and
     * saves it.
     */
    public final UserProfile profile;

    public ProfileSaveCallback(WeightSaveCallback outer, UserProfile profile) {
        this.outer = outer;
        this.profile = profile;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // A null entry later makes the final step date the new weight entry with the fixed
        // fallback date.
        DrinkLog drinkLog = DrinkLogReader.parse(snapshot);
        WeightSaveCallback weightCb = this.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        Query prefRepo = PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "lfstl");
        TargetQuery.forDay(weightCb.outer.outer.outer.outer.time, prefRepo)
                .addListenerForSingleValueEvent(new UnitSaveCallback(this, drinkLog));
    }

    /**
     * Logs the failure and clears loading, ending the chain.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
        CrashLogger.logException(error.toException());
        WeightSaveCallback weightCb = this.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
