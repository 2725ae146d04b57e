package app.sync;

import app.handlers.AppState;
import app.model.AchievementState;
import app.time.DateFormats;
import app.view.RemoteLogger;

import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import s5.c_2;
import s5.d_2;
import s5.g_2;
import s5.p_2;

public final class WeatherSaver {

    /**
     * prevWeatherData must not be null on either path. With copy-to-next-day, the following day
     * gets a copy only if it is empty, unless the 500 ms timeout writes first.
     */
    public static void syncWater(AchievementState state, WeatherData prevWeatherData, WeatherData weatherData) {
        if (weatherData == null) {
            // without an earlier value the entry is stored under a fixed early day
            DateTime time = new DateTime(-5364666000000L).D();
            waterRef(time).u(prevWeatherData.withDay(time));
        } else {
            boolean copyToNextDay = state.settings.isCopyToNextDay();
            DateTime day = state.date;
            if (copyToNextDay) {
                DateTime time = day.v(1);
                WeatherData weather = new WeatherData(time, weatherData);
                Timer timer = new Timer();
                g_2 ref = waterRef(time);
                // Whichever of listener and timeout runs first cancels the timer and detaches the
                // listener. The timeout writes without checking what is stored.
                p_2 listener = new p_2() {
                    @Override
                    public void C(c_2 snapshot) {
                        timer.cancel();
                        ref.l(this);
                        if (!snapshot.a()) {
                            ref.u(weather);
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
                            ref.u(weather);
                        }
                    }, 500);
                }
                // The timeout is scheduled before attaching, so a listener that ran first could
                // not leave a cancelled Timer to schedule on.
                ref.d(listener);
            }
            // The current day is written on both branches of copyToNextDay.
            waterRef(day).u(prevWeatherData);
        }
    }

    /**
     * Entries are keyed per day under "wtr" in the signed-in user's document.
     */
    public static g_2 waterRef(DateTime time) {
        return RemoteLogger.userDocument(FirebaseAuth.getInstance().f).q("wtr").q(DateFormats.format(time));
    }
}
