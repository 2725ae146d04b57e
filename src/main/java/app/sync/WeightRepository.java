/*
 * Stores a daily DrinkLog under the user's wgt node, keyed by the formatted date. A missing
 * current log stores the earlier log under one fixed early day, with its day set in milliseconds.
 * Otherwise, when state.interval lies before now, the current log is copied to the next day only
 * if that day is still empty, with an optional 500 ms timeout that writes it regardless. The
 * earlier log is then written for state.day.
 */
package app.sync;

import app.handlers.AppState;
import achievements.AchievementState;
import dates.DateFormats;
import remote.RemoteLogger;

import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class WeightRepository {

    public static void syncWeight(AchievementState state, DrinkLog prevDrinkLog, DrinkLog drinkLog) {
        if (drinkLog == null) {
            // without an earlier value the entry is stored under a fixed early day
            DateTime time = new DateTime(-5364666000000L).withTimeAtStartOfDay();
            weightRef(time).setValue(prevDrinkLog.withDay(time.getMillis()));
        } else {
            boolean copyToNextDay = state.interval.isBeforeNow();
            DateTime day = state.day;
            if (copyToNextDay) {
                DateTime time = day.plusDays(1);
                // The next day's start is passed to the copy as epoch milliseconds.
                DrinkLog log = new DrinkLog(Long.valueOf(time.getMillis()), drinkLog);
                Timer timer = new Timer();
                DatabaseReference ref = weightRef(time);
                // Acts once: the first answer stops the timer and removes the listener, and an
                // existing next-day log is left unchanged.
                ValueEventListener listener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        timer.cancel();
                        ref.removeEventListener(this);
                        if (!snapshot.exists()) {
                            ref.setValue(log);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        timer.cancel();
                        ref.removeEventListener(this);
                    }
                };
                // With the timeout on, after 500 ms the copy is written without the existence
                // check.
                if (AppState.useWriteTimeout()) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            ref.removeEventListener(listener);
                            ref.setValue(log);
                        }
                    }, 500);
                }
                ref.addValueEventListener(listener);
            }
            // Written immediately, whatever happens to the next-day copy.
            weightRef(day).setValue(prevDrinkLog);
        }
    }

    public static DatabaseReference weightRef(DateTime time) {
        return RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("wgt").child(DateFormats.format(time));
    }
}
