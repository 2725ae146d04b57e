/*
 * First step of the save chain. It reads a stored target record, takes that record's day (or the
 * fixed fallback date when none is stored), and requests the target saved under that day's key in
 * "trgt". The fields carry the fragment, goal day, source and custom amount, which every later
 * step reaches back for.
 */
package app.goal;

import e.CrashLogger;
import remote.RemoteLogger;
import dates.DateFormats;
import parsers.DailyRecordReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import model.AmountSource;

import com.google.firebase.auth.FirebaseAuth;

import org.joda.time.DateTime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class GoalDateCallback implements ValueEventListener {

    public final GoalCalculatorFragment fragment;

    public final DateTime time;

    /**
     * Custom goal value; the final step writes it only when source is not Calculated.
     */
    public final Long amount;

    public final AmountSource source;

    public GoalDateCallback(
            GoalCalculatorFragment fragment,
            DateTime time,
            AmountSource source,
            Long amount) {

        this.fragment = fragment;
        this.time = time;
        this.source = source;
        this.amount = amount;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        DailyRecord available = DailyRecordReader.parse(snapshot);
        DateTime availableDate = available == null ? null : new DateTime(available.getDay());
        if (availableDate == null) {
            // fixed fallback date when no date is stored
            availableDate = new DateTime(-5364666000000L);
        }

        // Parsing runs first, but no further read starts once the page is paused.
        if (!this.fragment.resumed) {
            this.fragment.loading = false;
            return;
        }

        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser())
                .child("trgt")
                .child(DateFormats.format(availableDate))
                .addListenerForSingleValueEvent(new TargetFetchCallback(this));
    }

    /**
     * On failure the error is logged and loading cleared, ending the chain.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
        CrashLogger.logException(error.toException());
        this.fragment.loading = false;
    }
}
