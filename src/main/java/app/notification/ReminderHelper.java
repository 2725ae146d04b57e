package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.alarm.PeripheryUpdater;
import app.handlers.AppSession;
import app.handlers.AppState;

import com.valrato.water.alarm.data.realtimedatabase.entities.DayReminderTime;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.receiver.DrinkReminderReceiver;
import com.valrato.water.alarm.receiver.ReengagementReceiver;
import com.valrato.water.alarm.services.WeatherForecastOfTodayService;

import org.joda.time.DateTime;

/**
 * The app's alarms (AlarmManager): the drink reminder (a broadcast to DrinkReminderReceiver), the
 * daily weather update (WeatherForecastOfTodayService) and the re-engagement notification (a
 * broadcast to ReengagementReceiver). Each alarm has one PendingIntent, so setting it again
 * replaces the earlier time.
 */
public final class ReminderHelper {

    /** The "no time" value used for times throughout the app. */
    public static final long NO_TIME = -5364666000000L;

    /** Name of the re-engagement alarm for {@link #reschedule(Context, String)}. */
    public static final String REENGAGEMENT = "ReengagementService";

    /** The re-engagement notification comes this long after the previous one (three days). */
    public static final long REENGAGEMENT_DELAY_MILLIS = 3L * AlarmManager.INTERVAL_DAY;

    private static final int WEATHER_REQUEST_CODE = 1301;
    private static final int REENGAGEMENT_REQUEST_CODE = 1302;

    private ReminderHelper() {
    }

    /**
     * Sets the drink reminder to go off at the time; NO_TIME or a time already past cancels it.
     */
    public static void scheduleReminder(long triggerAtMillis, Context context) {
        if (triggerAtMillis == NO_TIME || triggerAtMillis <= System.currentTimeMillis()) {
            cancelReminder(DrinkReminderReceiver.DEFAULT_CODE, context);
            return;
        }
        setAlarm(context, triggerAtMillis, reminderIntent(context, DrinkReminderReceiver.DEFAULT_CODE));
    }

    /** Cancels the drink reminder alarm of this request code. */
    public static void cancelReminder(int requestCode, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = reminderIntent(context, requestCode);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    /**
     * Sets the automatic weather to be fetched at the next start of the reminding times (the
     * user's day), so the day's target gets the day's weather. Days whose reminding times are off
     * are skipped; when all are off, the default start hour is used.
     */
    public static void scheduleWeatherUpdate(Context context, ReminderSettings2 settings) {
        if (context == null) {
            return;
        }
        DateTime now = new DateTime();
        DateTime next = null;
        for (int i = 0; i <= 7 && next == null; i++) {
            DateTime day = now.plusDays(i).withTimeAtStartOfDay();
            DayReminderTime times = ReminderSettings2.getRemindingTimeOfDaySafely(settings, day);
            DateTime start = DayReminderTime.getStartTimeOfDaySafely(times, day);
            if (start != null && start.isAfter(now)) {
                next = start;
            }
        }
        if (next == null) {
            next = now.plusDays(1).withTimeAtStartOfDay()
                    .withHourOfDay(ReminderSettings2.DEFAULT_REMINDER_START_HOUR_OF_DAY);
        }
        Intent intent = new Intent(context, WeatherForecastOfTodayService.class).setAction("weather.action.sync");
        // A foreground start, as the alarm fires with the app in the background (Android 8.0 and
        // later refuse a plain one); from Android 12 only an exact alarm may start it.
        setAlarm(context, next.getMillis(), ForegroundPendingIntents.create(context, intent, WEATHER_REQUEST_CODE));
    }

    /**
     * Sets the app's alarms again from the signed-in user's current data, after that data
     * changed in the background (a new day's weather and target): the drink reminder, together
     * with the widgets and the permanent notification that show the target, and the next weather
     * update.
     */
    public static void rescheduleAll(Context context) {
        if (context == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        extras.putBoolean("UPDATE_ALL_WIDGETS", true);
        extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
        // The updater waits for the session and runs on its own thread.
        new PeripheryUpdater(extras).start(context, "ReminderHelper", () -> { });
        AppSession session = AppState.getInstance();
        scheduleWeatherUpdate(context, session == null ? null : session.getReminderSettings2());
    }

    /**
     * Sets the named recurring alarm again from now; the only one is {@link #REENGAGEMENT}.
     */
    public static void reschedule(Context context, String name) {
        if (!REENGAGEMENT.equals(name)) {
            throw new IllegalArgumentException("no alarm named " + name);
        }
        Intent intent = new Intent(context, ReengagementReceiver.class).setAction("hydrillo.action.REENGAGE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REENGAGEMENT_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + REENGAGEMENT_DELAY_MILLIS, pendingIntent);
        }
    }

    /**
     * Sets an alarm that wakes the device, also in idle mode: exact where the app may set exact
     * alarms, otherwise as close as the system allows.
     */
    public static void setAlarm(Context context, long triggerAtMillis, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }

    private static PendingIntent reminderIntent(Context context, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, DrinkReminderReceiver.createIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
