/*
 * Chain step after the newest-target query. It parses the newest stored target and requests the
 * reminder settings at "prf/rmdr", passing that record on to ReminderSaveCallback.
 */
package app.goal;

import parsers.DailyRecordReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.google.firebase.auth.FirebaseAuth;

import remote.RemoteLogger;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import e.CrashLogger;

public final class ReminderFetchCallback implements ValueEventListener {
    public final TargetFetchCallback outer;

    /**
     * Target stored under the available date; the final step reads it as the builder's base and as
     * the previous target for TargetSaver.syncTarget.
     */
    public final DailyRecord record;

    public ReminderFetchCallback(TargetFetchCallback outer, DailyRecord record) {
        this.outer = outer;
        this.record = record;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        DailyRecord record = DailyRecordReader.parse(snapshot);
        TargetFetchCallback targetCb = this.outer;
        GoalDateCallback goalDateCb = targetCb.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser())
                .child("prf")
                .child("rmdr")
                .addListenerForSingleValueEvent(new ReminderSaveCallback(this, record));
    }

    /**
     * A failed read is logged, and loading is cleared through the GoalDateCallback link.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
        CrashLogger.logException(error.toException());
        this.outer.outer.fragment.loading = false;
    }
}
