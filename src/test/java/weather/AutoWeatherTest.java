/*
 * Checks the app's automatic weather under Robolectric against a local forecast server. Setup
 * stores a returning user's target for today and yesterday's automatic weather. The test then
 * checks three things. Only a premium start of the main activity fetches today's weather. The
 * target's weather part becomes one fifth of its weight-and-age part. The scheduled weather alarm
 * starts the forecast service in the foreground. The main looper runs only when idled by hand, so
 * waitFor polls while idling to let background results posted to it land.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.valrato.water.alarm.services.WeatherForecastOfTodayService;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.weatherforecast.darksky.retrofit.DarkSkyClient;
import com.zipoapps.premiumhelper.PremiumStatus;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import achievements.WeightQueries;
import app.handlers.AppState;
import app.sync.TargetSaver;
import app.sync.WeatherSaver;
import remote.RemoteLogger;
import servers.ForecastServer;

/** The automatic weather of the diary's start, from the forecast replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AutoWeatherTest {

    /**
     * Started in setup and stopped after each test.
     */
    private ForecastServer forecast;

    /**
     * A returning user with today's computed target, whose weather was set to automatic for
     * Singapore yesterday.
     */
    @Before
    public void returningUserWithAutomaticWeather() throws IOException {
        forecast = ForecastServer.start(0);
        // Points the forecast client at the local server; the property is cleared in stopForecast
        // so later tests get the default URL.
        System.setProperty(DarkSkyClient.BASE_URL_PROPERTY, forecast.baseUrl());
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        AppState.getInstance();
        // Runs the main-looper work that creating the session posted.
        idle();
        DateTime today = new DateTime();
        DailyRecord target = new DailyRecord(today, 2_000_000_000L, false, 0L, false, 0L, false, 2_000_000_000L, false);
        TargetSaver.syncTarget(WeightQueries.forDate(null, today), target, target);
        // Yesterday's weather is stored with its automatic flags set, so today's has to come from
        // a fresh fetch of the same place.
        WeatherSaver.waterRef(today.minusDays(1)).setValue(new WeatherData(today.minusDays(1), 20, 60,
                "partly_cloudy_day", "Singapore", 1.29, 103.85, true, true));
        idle();
        // Setup only counts once the session has taken in these writes.
        assertTrue(AppState.isReady());
    }

    @After
    public void stopForecast() {
        // Premium is reset so the next test starts unpaid.
        PremiumStatus.setPremiumForTest(false);
        System.clearProperty(DarkSkyClient.BASE_URL_PROPERTY);
        forecast.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier condition, int millis) throws InterruptedException {
        // Polls every 20 ms for at most millis / 20 rounds, idling the main looper between sleeps;
        // 1000 gives at most 50 rounds. The final check means a condition met during the last
        // sleep still counts.
        for (int i = 0; i < millis / 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        return condition.getAsBoolean();
    }

    private static boolean todaysWeather() {
        WeatherData weather = AppState.getSession().latestWeather;
        // The weather's day must equal today's start-of-day millis, so yesterday's stored weather
        // does not match.
        return weather != null && weather.getDay() == new DateTime().withTimeAtStartOfDay().getMillis();
    }

    @Test
    public void forecastSetsTodaysWeatherAndTargetForPremiumOnly() throws Exception {
        // Unpaid: the weather part is not available, the diary asks for no forecast.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The unpaid activity goes through its whole lifecycle, and no weather for today may
        // appear within a second.
        assertTrue(!waitFor(AutoWeatherTest::todaysWeather, 1000));

        PremiumStatus.setPremiumForTest(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(AutoWeatherTest::todaysWeather, 10_000));
        WeatherData weather = AppState.getSession().latestWeather;
        assertTrue(weather.getIsAuto());
        assertEquals("Singapore", weather.getPlaceName());
        // Singapore is hot all year: the day's target gets the weather part of a hot day.
        assertTrue(weather.getTemperature() >= 30);
        // The target is recomputed after the weather arrives, so it is polled separately.
        assertTrue(waitFor(() -> AppState.getSession().latestTarget.getWeatherAmount() > 0, 2000));
        DailyRecord target = AppState.getSession().latestTarget;
        // Integer division: a weight-and-age part of 2000 gives a weather part of 400 and a sum of
        // 2400.
        assertEquals(target.getWeightAndAgeAmount() / 5, (long) target.getWeatherAmount());
        assertEquals(target.getWeightAndAgeAmount() + target.getWeatherAmount(), (long) target.getSumAmount());

        // The next day's fetch: the alarm fires in the background, so it starts the service in
        // the foreground, and the service goes there.
        PendingIntent weatherAlarm = null;
        // Scans every scheduled alarm for one whose saved intent targets the forecast service; if
        // several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            ComponentName component = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (component != null && component.getClassName().equals(WeatherForecastOfTodayService.class.getName())) {
                weatherAlarm = alarm.operation;
            }
        }
        // scheduleWeatherUpdate builds this PendingIntent through ForegroundPendingIntents, which
        // is why it must be a foreground-service one.
        assertTrue(shadowOf(weatherAlarm).isForegroundService());
        WeatherForecastOfTodayService service = Robolectric.buildService(WeatherForecastOfTodayService.class,
                shadowOf(weatherAlarm).getSavedIntent()).create().startCommand(0, 1).get();
        // A foreground notification shows that the service moved itself into the foreground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
