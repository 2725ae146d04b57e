package app.goal;

import remote.RemoteLogger;
import dates.DateFormats;
import model.AmountSource;

import com.google.firebase.auth.FirebaseAuth;

import org.joda.time.DateTime;

import s5.p_2;

/**
 * First step of the save chain: carries the fragment, goal date, amount source and amount that
 * later steps read back through their outer links.
 */
public final class GoalDateCallback implements p_2 {

    public final GoalCalculatorFragment fragment;

    public final DateTime time;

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
    public final void C(s5.c_2 snapshot) {
        // The stored date may be missing, so the fallback keeps the target path valid.
        DateTime availableDate = DateFormats.parse(snapshot.b.r());
        if (availableDate == null) {
            // fixed fallback date when no date is stored
            availableDate = new DateTime(-5364666000000L);
        }

        if (!this.fragment.resumed) {
            this.fragment.loading = false;
            return;
        }

        // The target is read under "trgt" and the formatted date, so both branches need a usable
        // date.
        RemoteLogger.forUser(FirebaseAuth.getInstance().f)
                .q("trgt")
                .q(DateFormats.format(availableDate))
                .c(new TargetFetchCallback(this));
    }

    @Override
    public final void b(s5.d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        this.fragment.loading = false;
    }
}
