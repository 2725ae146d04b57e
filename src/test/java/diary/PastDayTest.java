/*
 * Robolectric tests of drinks added to a past diary page. Setup stores a unit and a target for
 * today, makes one cup at the cup screen's default amount and opens MainActivity. yesterday()
 * moves the diary pager one page before today. addDrink goes from the page's add button to
 * IntakeActivity, optionally picks a time through its time picker, and taps the first cup.
 * drinksOf reads what was stored for a date from the user's day node, after the writes have run.
 * Tests cover a state with no target stored, a day before the first target, and reminders that run
 * past midnight.
 */
package diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayReminderTime;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.firstuse.QuickGoalActivity;
import com.valrato.water.alarm.ui.intake.CupActivity;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import com.valrato.water.alarm.ui.intake.IntakeGrid;
import com.valrato.water.alarm.ui.pref.DeleteDataActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import achievements.WeightQueries;
import app.firebase.util.SyncHelper;
import app.handlers.AppState;
import app.sync.TargetSaver;
import dates.DateFormats;
import remote.RemoteLogger;

/** Drinks on yesterday's diary page, added through the diary's add button and the intake screen. */
@RunWith(RobolectricTestRunner.class)
public class PastDayTest {

    /**
     * Start of yesterday in the default time zone, fixed once when the class loads.
     */
    private static final DateTime YESTERDAY = new DateTime().withTimeAtStartOfDay().minusDays(1);

    private ActivityController<MainActivity> main;

    /** A user with a profile, a first target stored for today (yesterday lies before it) and one cup. */
    @Before
    public void userOnTheDiary() {
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // The target record is stored for today, so yesterday lies before the first target.
        DailyRecord target = new DailyRecord(today, null, null, null, null, null, null, 2_000_000_000L, true);
        TargetSaver.syncTarget(WeightQueries.forDate(null, today), target, target);
        AppState.getInstance();
        idle();
        // Saved without a drag, so the single cup has the cup screen's default amount.
        CupActivity cup = Robolectric.buildActivity(CupActivity.class).setup().get();
        idle();
        cup.saveButton.performClick();
        idle();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Yesterday's page of the diary, swiped to. */
    private DiaryDayFragment yesterday() {
        DiaryFragment2 diary = (DiaryFragment2) main.get().getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        // Item 1998 is the page before today's 1999; false skips the smooth scroll.
        diary.pager.setCurrentItem(1998, false);
        idle();
        DiaryDayFragment day = (DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f1998");
        assertNotNull(day);
        return day;
    }

    /** The day's add button, then the intake screen's first cup, at the picked time if given. */
    private void addDrink(DiaryDayFragment day, Integer hour, Integer minute) {
        day.bottomButton.performClick();
        Intent launched = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IntakeActivity.class.getName(), launched.getComponent().getClassName());
        // Paused while the intake screen is in front, the lifecycle a real round trip gives.
        main.pause();
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, launched).setup().get();
        idle();
        if (hour != null) {
            // Clicking this menu item by its numeric id opens a TimePickerDialog, read back as the
            // latest dialog.
            shadowOf(intake).clickMenuItem(2131361870);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // The picked time is set and confirmed before the cup is tapped, so the drink takes
            // it.
            picker.updateTime(hour, minute);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        IntakeGrid.tapCup(intake, 0);
        // 600 ms covers the cup's level animation and the save, after which the screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(intake.isFinishing());
        main.resume();
        idle();
    }

    /** The drinks stored for yesterday. */
    private static List<WaterIntake> yesterdaysDrinks() {
        return drinksOf(YESTERDAY);
    }

    /** The drinks stored for the day. */
    private static List<WaterIntake> drinksOf(DateTime day) {
        // Filled by a single-value read of the day's node. If the read is cancelled the list stays
        // empty.
        List<WaterIntake> drinks = new ArrayList<>();
        SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(), day)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            // Each child under the day node is read as one WaterIntake.
                            drinks.add(child.getValue(WaterIntake.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Idling runs the listener, so the list is complete when returned.
        idle();
        return drinks;
    }

    @Test
    public void withNoTargetStoredTodayShowsItsTargetPageAndAPastDayLoadsAndTakesADrink() {
        // All recorded data deleted through the settings' screen: no target is stored any more.
        Robolectric.buildActivity(DeleteDataActivity.class, DeleteDataActivity.createIntent(main.get(),
                true, false, false, 0L, 0L)).setup();
        idle();
        // Today now has no target: the toolbar's "switch diary page" shows the target page.
        shadowOf(main.get()).clickMenuItem(R.id.toggle);
        idle();
        DiaryFragment2 diary = (DiaryFragment2) main.get().getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        assertEquals(0, ((DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f1999")).pager.getCurrentItem());

        DiaryDayFragment day = yesterday();
        // A day before any stored target shows the tutorial and uses the default daily target for
        // the session's unit system.
        assertTrue(day.isTutorialShown());
        assertEquals(DailyRecord.getDefaultDailyTargetNl(AppState.getSession().getUnitSystem()),
                (long) day.getDailyRecord().getSumAmount());
        addDrink(day, null, null);
        assertEquals(1, yesterdaysDrinks().size());

        // Back on the diary with no target stored, the start step leads to a new goal.
        assertTrue(main.get().isFinishing());
        assertEquals(QuickGoalActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDayBeforeTheFirstTargetLoadsAndTakesADrinkAtAPickedHourAndMinute() {
        // Half an hour past the current minute, wrapped at 60 (for example 45 gives 15), so the
        // picked minute differs from the clock's.
        int minute = (new DateTime().getMinuteOfHour() + 30) % 60;
        DiaryDayFragment day = yesterday();
        assertTrue(day.isTutorialShown());
        addDrink(day, 18, minute);

        DateTime at = new DateTime(yesterdaysDrinks().get(0).getIntakeDateTime());
        // The drink is stored at the picked 18 hour and minute on yesterday's date, not at the
        // current time.
        assertEquals(YESTERDAY.toLocalDate(), at.toLocalDate());
        assertEquals(18, at.getHourOfDay());
        assertEquals(minute, at.getMinuteOfHour());
    }

    @Test
    public void aDayWhoseRemindersRunPastMidnightTakesADrinkPickedAfterMidnightOnTheFollowingDate() {
        // Reminders every day from 08:00 to 03:00 the next morning: each day runs from 03:00 to 03:00.
        for (int weekday = 1; weekday <= 7; weekday++) {
            // Each weekday 1 to 7 gets reminders from 8 hours to 3 hours, given in milliseconds
            // from midnight.
            RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms")
                    .child(DateFormats.formatDayKey(weekday)).setValue(new DayReminderTime(weekday, 8 * 3_600_000, 3 * 3_600_000));
        }
        idle();
        DiaryDayFragment day = yesterday();
        DateTime date = day.getDayState().day;
        // The day's start moves from midnight to 03:00 of the page's date.
        assertEquals(date.withHourOfDay(3), day.getDayState().dayStart);
        // 01:30 lies before the 03:00 start, so on this page it means the early hours of the next
        // calendar date.
        addDrink(day, 1, 30);

        // The drink is found under the page's own day, while its time falls on the following date.
        DateTime at = new DateTime(drinksOf(date).get(0).getIntakeDateTime());
        assertEquals(date.plusDays(1).toLocalDate(), at.toLocalDate());
        assertEquals(1, at.getHourOfDay());
        assertEquals(30, at.getMinuteOfHour());
    }
}
