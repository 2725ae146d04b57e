package weather;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.valrato.water.alarm.weatherforecast.darksky.DarkSkyUtils;

import org.joda.time.DateTime;

import achievements.AchievementState;
import achievements.WeightQueries;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.handlers.AuthStateListener;
import app.sync.TargetSaver;
import app.sync.WeatherSaver;
import forecast.WeatherResult;
import model.WeatherInfo;
import target.TargetEntryBuilder;
import util.Equality;

/**
 * Brings the user's automatic weather up to today: once the signed-in user's data is loaded, the
 * forecast of today is requested for the place of the latest weather entry, and today's weather
 * (wtr) and target (trgt, whose weather part follows the temperature) are saved with it. Only
 * automatic weather with a place is synced, and only where the weather part is available
 * (premium). One sync runs at a time; the callback hears once how it went, on the main thread,
 * unless the sync was cancelled. Used by the daily weather service and by the diary (which knows
 * it as WeatherTask).
 */
public final class WeatherSync {

    /**
     * This is also the prefix of every listener key made in start.
     */
    private static final String TAG = "WeatherSync22";

    /** The end of a sync. */
    public interface Callback {

        /**
         * success: the forecast came and today's weather is up to date; reschedule: today's
         * weather and target were saved anew, so the alarms and the numbers shown elsewhere
         * should follow; result: what was saved; tag: the tag given to start.
         */
        void onFinished(boolean success, boolean reschedule, WeatherResult result, Object tag);
    }

    /** True from start until the callback is told, or until cancel. */
    public boolean running = false;
    /** Counts the syncs started and cancelled, so the answer of a cancelled one is dropped. */
    private int generation = 0;
    private String listenerKey = null;

    /**
     * Starts a sync unless one is running. The context is kept as its application context.
     */
    public void start(Context context, final Object tag, final Callback callback) {
        // A start while one runs, or with no context, is dropped and its callback never hears.
        if (running || context == null) {
            return;
        }
        running = true;
        // Each start and cancel bumps generation, so a run compares unequal once it is stale.
        final int run = ++generation;
        // Falls back to the given context only when it has no application context.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // The key differs per instance and per run, so removing it drops only this run's listener.
        final String key = TAG + "@" + Integer.toHexString(System.identityHashCode(this)) + "-" + run;
        listenerKey = key;
        AppState.addListener(key, new AuthStateListener() {
            @Override
            public void onReady() {
                // Removed before anything else, so fetch runs at most once per run.
                AppState.removeListener(key);
                // A listener of a cancelled run does nothing.
                if (run == generation) {
                    fetch(appContext, run, tag, callback);
                }
            }

            @Override
            public void onUserChanged() {
            }

            @Override
            public void onDataChanged(DataSnapshot snapshot) {
            }

            @Override
            public void onSignedIn(FirebaseUser user) {
            }

            @Override
            public void onSignedOut(FirebaseUser lastUser) {
            }
        });
    }

    /** Drops the running sync: its callback is not told. */
    public void cancel() {
        // Bumped first, so a forecast answer still in flight is dropped by the generation checks.
        generation++;
        running = false;
        // This is null after a finished run, since finish clears it; the listener was already
        // removed in onReady.
        if (listenerKey != null) {
            AppState.removeListener(listenerKey);
            listenerKey = null;
        }
    }

    /** The user's data is loaded: requests the forecast for the latest weather's place. */
    private void fetch(final Context context, final int run, final Object tag, final Callback callback) {
        final AppSession session = AppState.getInstance();
        // Every early end reports no success, no reschedule and no result.
        if (session == null || !session.canUpdateWeather()) {
            finish(run, false, false, null, tag, callback);
            return;
        }
        final WeatherData latest = session.latestWeather;
        // Hand-chosen weather, or weather without coordinates, is left as it is.
        if (!WeatherData.getIsAutoSafely(latest) || latest.getLatitude() == null
                || latest.getLongitude() == null) {
            finish(run, false, false, null, tag, callback);
            return;
        }
        // Uses the current instant, not the start of the day.
        DarkSkyUtils.getForecastAsync(System.currentTimeMillis(), latest.getLatitude(),
                latest.getLongitude(), new DarkSkyUtils.ForecastCallback() {
                    @Override
                    public void onWeatherRequestFinished(boolean isSuccess, WeatherInfo weatherInfo) {
                        // If the sync was cancelled or restarted while the request ran, nothing is
                        // saved or told.
                        if (run != generation) {
                            return;
                        }
                        // Without a temperature nothing is saved, since the weather part follows
                        // it.
                        if (!isSuccess || weatherInfo == null || weatherInfo.getTemperature() == null) {
                            Log.w(TAG, "no forecast for the automatic weather");
                            finish(run, false, false, null, tag, callback);
                            return;
                        }
                        save(context, run, session, latest, weatherInfo, tag, callback);
                    }
                });
    }

    /**
     * Saves today's weather from the forecast, with the place of the latest weather, and today's
     * target computed with it; nothing is written when today's weather is the same already.
     */
    private void save(Context context, int run, AppSession session, WeatherData latest,
                      WeatherInfo weatherInfo, Object tag, Callback callback) {
        AchievementState today = WeightQueries.forToday(session.getReminderSettings2());
        // Not shown to the user yet: the diary tells of the new weather once.
        WeatherData weather = new WeatherData(today.day, weatherInfo.getTemperature(),
                weatherInfo.getHumidity(), weatherInfo.getIconName(), latest.getPlaceName(),
                latest.getLatitude(), latest.getLongitude(), Boolean.TRUE, Boolean.FALSE);

        // Only an entry for today's day can be kept; one from an earlier day is always written
        // anew for today.
        boolean todaysEntry = latest.getDay() != null && latest.getDay() == today.day.getMillis();
        // Unchanged weather reports success without reschedule and writes nothing.
        if (todaysEntry && sameWeather(weather, latest)) {
            finish(run, true, false, new WeatherResult(latest, session.latestTarget), tag, callback);
            return;
        }

        // The weather is saved before the target is built with it.
        WeatherSaver.syncWater(today, weather, latest);

        DailyRecord previous = session.latestTarget;
        TargetEntryBuilder builder = new TargetEntryBuilder(today, previous, session.getUnitSystem(),
                UserProfile.getAgeSafely(session.getProfile(), -1), session.lastWeight,
                session.latestLifestyle, weather, session.pregnancy, session.nursing);
        DailyRecord target = builder.build();
        // With no earlier target none is saved and the result's target is null, yet reschedule is
        // still reported.
        if (previous != null) {
            TargetSaver.syncTarget(today, target, previous);
        }
        finish(run, true, true, new WeatherResult(weather, previous != null ? target : null), tag,
                callback);
    }

    private void finish(int run, boolean success, boolean reschedule, WeatherResult result,
                        Object tag, Callback callback) {
        // A stale run leaves running and the key to the newer run.
        if (run != generation) {
            return;
        }
        running = false;
        listenerKey = null;
        if (callback != null) {
            callback.onFinished(success, reschedule, result, tag);
        }
    }

    /** Same temperature, humidity, icon, place and automatic flag. */
    private static boolean sameWeather(WeatherData a, WeatherData b) {
        // Coordinates and the not-yet-shown flag are left out, so a change in them alone writes
        // nothing.
        return Equality.areEqual(a.getTemperature(), b.getTemperature())
                && Equality.areEqual(a.getHumidity(), b.getHumidity())
                && Equality.areEqual(a.getIconName(), b.getIconName())
                && Equality.areEqual(a.getPlaceName(), b.getPlaceName())
                && Equality.areEqual(a.getIsAuto(), b.getIsAuto());
    }
}
