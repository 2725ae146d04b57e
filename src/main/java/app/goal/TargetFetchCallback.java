package app.goal;

import parsers.DailyRecordReader;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.google.firebase.auth.FirebaseAuth;

import remote.RemoteLogger;

import s5.p_2;

/**
 * Chain step after the target for the available date: queries "trgt" through j() and i() and
 * passes the parsed record on.
 */
public final class TargetFetchCallback implements p_2 {
    public final GoalDateCallback outer;

    public TargetFetchCallback(GoalDateCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void C(s5.c_2 snapshot) {
        DailyRecord target = DailyRecordReader.parse(snapshot);
        GoalDateCallback dateCallback = this.outer;
        GoalCalculatorFragment fragment = dateCallback.fragment;

        // Stops when the fragment is paused; loading is cleared.
        if (!fragment.resumed) {
            fragment.loading = false;
            return;
        }

        RemoteLogger.forUser(FirebaseAuth.getInstance().f)
                .q("trgt")
                .j()
                .i()
                .c(new ReminderFetchCallback(this, target));
    }

    @Override
    public final void b(s5.d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        GoalDateCallback dateCallback = this.outer;
        dateCallback.fragment.loading = false;
    }
}
