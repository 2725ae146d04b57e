package app.goal;

import parsers.DailyRecordReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.google.firebase.auth.FirebaseAuth;

import remote.RemoteLogger;

import s5.p_2;

/**
 * Chain step after the daily record is read: requests the reminder settings under "prf"/"rmdr".
 */
public final class ReminderFetchCallback implements p_2 {
    public final TargetFetchCallback outer;

    public final DailyRecord record;

    public ReminderFetchCallback(TargetFetchCallback outer, DailyRecord record) {
        this.outer = outer;
        this.record = record;
    }

    @Override
    public final void C(s5.c_2 snapshot) {
        DailyRecord record = DailyRecordReader.parse(snapshot);
        TargetFetchCallback targetCb = this.outer;
        GoalDateCallback goalDateCb = targetCb.outer;
        GoalCalculatorFragment fragment = goalDateCb.fragment;

        // Stops when the fragment is paused; loading is cleared.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        RemoteLogger.forUser(FirebaseAuth.getInstance().f)
                .q("prf")
                .q("rmdr")
                .c(new ReminderSaveCallback(this, record));
    }

    @Override
    public final void b(s5.d_2 error) {

    }
}
