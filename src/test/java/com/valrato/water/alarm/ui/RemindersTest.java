/*
 * Robolectric tests of the reminder alarms set from the diary's reminder panel, the popup's
 * snooze, the re-engagement alarm and notification channels. The setup rebuilds the settings
 * singleton, forces 24-hour time, stores a profile and targets for yesterday and today, and waits
 * until the app state is ready. Helpers write a reminder period on every weekday, open the panel
 * through MainActivity's diary, and pick a new end time in its time picker. Alarms are found in
 * the shadow AlarmManager by the receiver class of their saved intent. Tests then fire those
 * alarms and read the shadow NotificationManager.
 */
package com.valrato.water.alarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayReminderTime;
import com.valrato.water.alarm.receiver.DrinkReminderReceiver;
import com.valrato.water.alarm.receiver.NotificationActionReceiver;
import com.valrato.water.alarm.receiver.ReengagementReceiver;
import com.valrato.water.alarm.services.ShowDrinkReminderJobService;
import com.valrato.water.alarm.ui.intake.CupActivity;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import com.valrato.water.alarm.ui.intake.IntakeGrid;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import achievements.WeightQueries;
import app.handlers.AppState;
import app.notification.ReminderHelper;
import app.sync.TargetSaver;
import dates.DateFormats;
import diary.DayProgressFragment;
import diary.DiaryDayFragment;
import diary.DiaryFragment2;
import remote.RemoteLogger;
import settings.AppSettings;

/** Reminder alarms from the diary's panel, the popup's snooze, re-engagement and channels. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** The current minute: the reminder times below are set around it. */
    private final DateTime now = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);

    @Before
    public void returningUser() throws ReflectiveOperationException {
        // As in a new process, the settings singleton reads this test's application's preferences.
        java.lang.reflect.Field settings = AppSettings.class.getDeclaredField("instance");
        // Clearing the static instance makes the next access build a new settings object, instead
        // of reusing one built against another test's application.
        settings.setAccessible(true);
        settings.set(null, null);
        // The system clock format is set to 24-hour, so the panel's times match the HH:mm strings
        // built by hhmm.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        // Today's target, and yesterday's for a reminder period that runs past midnight.
        for (int daysBack = 1; daysBack >= 0; daysBack--) {
            DateTime day = now.minusDays(daysBack).withTimeAtStartOfDay();
            DailyRecord record = new DailyRecord(day, null, null, null, null, null, null, 2_000_000_000L, true);
            TargetSaver.syncTarget(WeightQueries.forDate(null, day), record, record);
        }
        AppState.getInstance();
        idle();
        // Tests start only once the session has loaded; otherwise the panel and the alarms would
        // be computed from missing settings.
        assertTrue(AppState.isReady());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // The first scheduled alarm whose intent targets the receiver class is returned, or null
        // if none does. Intents without a component are skipped, which avoids a null dereference.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && receiver.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private static DatabaseReference times() {
        // The database node holding the per-day reminder times under the user's reminder settings.
        return RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms");
    }

    /** The diary's reminder panel of today, with reminders on every day from two hours ago to one. */
    private DayProgressFragment panelWithAPeriodThatEndedAnHourAgo() {
        // Days 1 to 7 are each written under their own day key, so today's weekday always has the
        // period.
        for (int day = 1; day <= 7; day++) {
            // Only millis of the day are stored, so the period can wrap: at 01:30 it runs from
            // 23:30 to 00:30, which is why yesterday's target exists too.
            times().child(DateFormats.formatDayKey(day)).setValue(new DayReminderTime(day,
                    now.minusHours(2).getMillisOfDay(), now.minusHours(1).getMillisOfDay()));
        }
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DiaryFragment2 diary = (DiaryFragment2) main.getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        // The day and the panel are looked up by their pager tags: "f1999" is today's day page and
        // "f1" is its progress panel.
        DiaryDayFragment day = (DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f1999");
        DayProgressFragment panel = (DayProgressFragment) day.getChildFragmentManager().findFragmentByTag("f1");
        assertNotNull(panel);
        // The panel must show the stored end before a test changes it; this also proves the period
        // reached the UI.
        assertEquals(hhmm(now.minusHours(1)), panel.reminderEndText.getText().toString());
        return panel;
    }

    private static String hhmm(DateTime time) {
        return time.toString("HH:mm");
    }

    /** The user taps the panel's end time and picks the time. */
    private static TimePickerDialog pickEndTime(DayProgressFragment panel, DateTime time) {
        // Tapping the end text opens the picker. The positive button applies the picked time, and
        // the idle lets the save and the new alarm run.
        panel.reminderEndText.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.getHourOfDay(), time.getMinuteOfHour());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return picker;
    }

    /** The drink reminder's alarm, set after now and no later than the time. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarmBy(DateTime time) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(DrinkReminderReceiver.class);
        assertNotNull(alarm);
        // Strictly after now and no later than the given time, so an alarm left over from the old
        // period, which ended an hour ago, would fail.
        assertTrue(alarm.triggerAtTime > now.getMillis() && alarm.triggerAtTime <= time.getMillis());
        return alarm;
    }

    @Test
    public void newEndTimeOnThePanelSetsTheNextReminderInsideTheNewPeriod() {
        DayProgressFragment panel = panelWithAPeriodThatEndedAnHourAgo();

        // The period becomes two hours ago to three hours ahead, so the next reminder has to fall
        // within the next three hours.
        DateTime end = now.plusHours(3);
        pickEndTime(panel, end);

        reminderAlarmBy(end);
        assertEquals(hhmm(end), panel.reminderEndText.getText().toString());
    }

    @Test
    public void smartReminderOfAUserBehindComesBeforeTheNearEndOfThePeriodAndShows() throws InterruptedException {
        DayProgressFragment panel = panelWithAPeriodThatEndedAnHourAgo();

        // Nothing drunk of 2 L two hours into the period, 40 minutes before its end.
        DateTime end = now.plusMinutes(40);
        pickEndTime(panel, end);

        // The alarm must fall within the 40 minutes left of the period.
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarmBy(end);

        // The alarm's job runs up to 10 s after it, and shows the reminder.
        DateTimeUtils.setCurrentMillisFixed(alarm.triggerAtTime + 10_000L);
        // The fixed Joda clock is reset in finally, so a failing assert cannot leave the frozen
        // time to later tests.
        try {
            alarms().fireAlarm(alarm);
            idle();
            // Firing the alarm must leave a pending job with id 12468 in the JobScheduler.
            assertNotNull(shadowOf(context.getSystemService(JobScheduler.class)).getPendingJob(12468));
            ShowDrinkReminderJobService job = Robolectric.setupService(ShowDrinkReminderJobService.class);
            // The job is started by hand with null parameters, then polled up to 300 times at 10
            // ms until the shadow reports it finished.
            job.onStartJob(null);
            for (int i = 0; i < 300 && !shadowOf(job).getIsJobFinished(); i++) {
                idle();
                Thread.sleep(10);
            }
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        // The shown reminder is looked up under notification id 0.
        assertNotNull(notifications().getNotification(0));
    }

    @Test
    public void endTimeEqualToTheStartIsRefused() {
        DayProgressFragment panel = panelWithAPeriodThatEndedAnHourAgo();

        // Two hours ago is the period's start, so the end picked here equals the start.
        TimePickerDialog picker = pickEndTime(panel, now.minusHours(2));

        Dialog alert = ShadowDialog.getLatestDialog();
        // The latest dialog must be a new one, not the picker, and it must be showing; this is the
        // refusal alert.
        assertNotSame(picker, alert);
        assertTrue(alert.isShowing());
        // The stored end for day key 1 is still one hour ago, so the refused value was never
        // saved. It is compared as an Integer because that is what getEndMillisOfDay returns.
        assertEquals(Integer.valueOf(now.minusHours(1).getMillisOfDay()), AppState.getSession().getReminderSettings2()
                .getRemindingTimes().get(DateFormats.formatDayKey(1)).getEndMillisOfDay());
        assertEquals(hhmm(now.minusHours(1)), panel.reminderEndText.getText().toString());
    }

    /** The reminder popup as the reminder opens it; the user taps Snooze. */
    private void snoozeOnThePopup() {
        DrinkReminderPopupActivity popup = Robolectric.buildActivity(DrinkReminderPopupActivity.class,
                new Intent(context, DrinkReminderPopupActivity.class)).setup().get();
        idle();
        // The neutral button is the one this test treats as Snooze; the popup must finish after
        // it.
        popup.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void snoozeSetsTheNextReminderAfterTheDelayUpToTheRepeatCount() {
        // Defaults: three snoozes in a row, five minutes each.
        for (int snooze = 1; snooze <= 3; snooze++) {
            // Taken before the tap, so the alarm must lie between before + 5 min and the time
            // after the tap + 5 min (300_000 ms), whatever the tap took.
            long before = System.currentTimeMillis();
            snoozeOnThePopup();
            long at = alarmFor(DrinkReminderReceiver.class).triggerAtTime;
            assertTrue(at >= before + 300_000L && at <= System.currentTimeMillis() + 300_000L);
        }

        // The fourth goes back to the regular reminder (none when the day's reminders are over).
        snoozeOnThePopup();
        // Refreshed so that nextNotification reflects the current time and settings before it is
        // compared.
        AppState.getSession().getGrouping().refresh();
        long regular = AppState.getSession().getGrouping().nextNotification;
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(DrinkReminderReceiver.class);
        if (regular == ReminderHelper.NO_TIME) {
            assertNull(alarm);
        } else {
            // A one-minute tolerance (60_000 ms) allows for rounding of the regular reminder's
            // time.
            assertEquals(regular, alarm.triggerAtTime, 60_000);
        }
    }

    /** A drink of a new cup, logged on the intake screen as the diary opens it. */
    private void logADrink() {
        // A new cup is saved first, so the intake screen's grid has a cup at index 0 to tap.
        CupActivity cup = Robolectric.buildActivity(CupActivity.class).setup().get();
        idle();
        cup.saveButton.performClick();
        idle();
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class,
                IntakeActivity.createIntent(context, 83, new DateTime().withTimeAtStartOfDay().getMillis(), 1)).setup().get();
        idle();
        IntakeGrid.tapCup(intake, 0);
        // 600 ms of looper time lets the delayed work after the tap run, after which the intake
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(intake.isFinishing());
    }

    @Test
    public void reengagementIsArmedAtStartAndShownOnlyWhileNoDrinkWasLogged() {
        long before = System.currentTimeMillis();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ReengagementReceiver.class);
        assertNotNull(alarm);
        // The alarm must be at least three days out: 3 × 24 × 3_600_000 = 259_200_000 ms after the
        // launch.
        assertTrue(alarm.triggerAtTime >= before + 3 * 24 * 3_600_000L);

        alarms().fireAlarm(alarm);
        idle();
        // The re-engagement notice is looked up under id 4, and its channel must exist in the
        // NotificationManager.
        android.app.Notification shown = notifications().getNotification(4);
        assertNotNull(shown);
        assertNotNull(notificationManager().getNotificationChannel(shown.getChannelId()));

        // Cancelling everything first means the later check for id 4 sees only what the second
        // firing shows.
        notificationManager().cancelAll();
        logADrink();
        // The alarm is looked up again after the drink, so what fires is whatever the app
        // scheduled then.
        alarms().fireAlarm(alarmFor(ReengagementReceiver.class));
        idle();
        assertNull(notifications().getNotification(4));
    }

    @Test
    public void cupActionNoticeGoesToAChannelThatExists() {
        Intent action = new Intent(context, NotificationActionReceiver.class)
                .setAction("hydrillo.action.CREATE_DRINK_LOG").putExtra("noti_action.noti_id", 0);
        context.sendBroadcast(action);
        idle();
        android.app.Notification working = notifications().getNotification(0);
        assertNotNull(working);
        assertNotNull(notificationManager().getNotificationChannel(working.getChannelId()));
    }
}
