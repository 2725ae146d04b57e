/*
 * Stores daily weather data under the user's wtr node, keyed by the formatted date. A missing
 * current value stores the earlier data under one fixed early day. Otherwise, when state.interval
 * lies before now, the current data is copied to the next day only if that day is still empty,
 * with an optional 500 ms timeout that writes it regardless. The earlier data is then written for
 * state.day.
 */
package app.sync;

import app.handlers.AppState;
import achievements.AchievementState;
import dates.DateFormats;
import remote.RemoteLogger;

import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class WeatherSaver {

    public static void syncWater(AchievementState state, WeatherData prevWeatherData, WeatherData weatherData) {
        if (weatherData == null) {
            // without an earlier value the entry is stored under a fixed early day
            DateTime time = new DateTime(-5364666000000L).withTimeAtStartOfDay();
            waterRef(time).setValue(prevWeatherData.withDay(time));
        } else {
            boolean copyToNextDay = state.interval.isBeforeNow();
            DateTime day = state.day;
            if (copyToNextDay) {
                DateTime time = day.plusDays(1);
                WeatherData weather = new WeatherData(time, weatherData);
                Timer timer = new Timer();
                DatabaseReference ref = waterRef(time);
                // Acts once: the first answer stops the timer and detaches the listener, and an
                // existing next-day entry is left as it is.
                ValueEventListener listener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        timer.cancel();
                        ref.removeEventListener(this);
                        if (!snapshot.exists()) {
                            ref.setValue(weather);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        timer.cancel();
                        ref.removeEventListener(this);
                    }
                };
                // With the timeout on, after 500 ms the copy is written without the check, and the
                // listener is removed so it cannot write a second time.
                if (AppState.useWriteTimeout()) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            ref.removeEventListener(listener);
                            ref.setValue(weather);
                        }
                    }, 500);
                }
                ref.addValueEventListener(listener);
            }
            // Written right away, independent of the asynchronous next-day copy.
            waterRef(day).setValue(prevWeatherData);
        }
    }

    /**
     * The path is the current user's node, then wtr, then the date as formatted by DateFormats.
     */
    public static DatabaseReference waterRef(DateTime time) {
        return RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("wtr").child(DateFormats.format(time));
    }
}
