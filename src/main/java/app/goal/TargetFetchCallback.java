/*
 * Parses the target stored under the available date, then asks for the newest target entry. Both
 * records travel on through ReminderFetchCallback to the final step. When the page is paused it
 * only clears loading; a failed read does the same after logging the error.
 */
package app.goal;

import e.CrashLogger;
import parsers.DailyRecordReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.google.firebase.auth.FirebaseAuth;

import remote.RemoteLogger;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Chain step after the target for the available date: queries "trgt" through orderByKey() and
 * limitToLast(1) and passes the parsed record on.
 */
public final class TargetFetchCallback implements ValueEventListener {
    /**
     * Every later step climbs back through this link to reach the fragment and the goal day.
     */
    public final GoalDateCallback outer;

    public TargetFetchCallback(GoalDateCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        DailyRecord target = DailyRecordReader.parse(snapshot);
        GoalDateCallback dateCallback = this.outer;
        GoalCalculatorFragment fragment = dateCallback.fragment;

        // Checked after parsing, so no further read starts on a paused page.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser())
                .child("trgt")
                .orderByKey()
                .limitToLast(1)
                .addListenerForSingleValueEvent(new ReminderFetchCallback(this, target));
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        CrashLogger.logException(error.toException());
        GoalDateCallback dateCallback = this.outer;
        dateCallback.fragment.loading = false;
    }
}
