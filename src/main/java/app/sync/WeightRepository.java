package app.sync;

import app.handlers.AppState;
import app.model.AchievementState;
import app.time.DateFormats;
import app.view.RemoteLogger;

import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import s5.c_2;
import s5.d_2;
import s5.g_2;
import s5.p_2;

public final class WeightRepository {

    /**
     * prevDrinkLog must not be null on either path. The next-day copy is written only when that
     * day is empty, or unconditionally by the 500 ms timeout.
     */
    public static void syncWeight(AchievementState state, DrinkLog prevDrinkLog, DrinkLog drinkLog) {
        if (drinkLog == null) {
            // without an earlier value the entry is stored under a fixed early day
            DateTime time = new DateTime(-5364666000000L).D();
            weightRef(time).u(prevDrinkLog.withDay(time.G()));
        } else {
            boolean copyToNextDay = state.settings.isCopyToNextDay();
            DateTime day = state.date;
            if (copyToNextDay) {
                DateTime time = day.v(1);
                DrinkLog log = new DrinkLog(Long.valueOf(time.G()), drinkLog);
                Timer timer = new Timer();
                g_2 ref = weightRef(time);
                // Whichever of listener and timeout runs first cancels the timer and detaches the
                // listener. A failed read writes nothing.
                p_2 listener = new p_2() {
                    @Override
                    public void C(c_2 snapshot) {
                        timer.cancel();
                        ref.l(this);
                        if (!snapshot.a()) {
                            ref.u(log);
                        }
                    }

                    @Override
                    public void b(d_2 error) {
                        timer.cancel();
                        ref.l(this);
                    }
                };
                if (AppState.useWriteTimeout()) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            ref.l(listener);
                            ref.u(log);
                        }
                    }, 500);
                }
                // The timeout is scheduled before attaching, so a listener that ran first could
                // not leave a cancelled Timer to schedule on.
                ref.d(listener);
            }
            // The current day is written on both branches of copyToNextDay.
            weightRef(day).u(prevDrinkLog);
        }
    }

    /**
     * Entries are keyed per day under "wgt" in the signed-in user's document.
     */
    public static g_2 weightRef(DateTime time) {
        return RemoteLogger.userDocument(FirebaseAuth.getInstance().f).q("wgt").q(DateFormats.format(time));
    }
}
