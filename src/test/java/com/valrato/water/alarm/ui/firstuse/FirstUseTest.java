/*
 * Robolectric tests of first use, run from the app's start. They cover the intro, the quick goal
 * with a custom goal or the goal calculator, and the diary that then shows the saved target. Each
 * screen started by another is built from the intent it launched; the static started and screen
 * fields keep the latest intent and controller. Tests read these to deliver results by hand, to
 * pause or resume a screen, or to recreate one. Calculator helpers type and pick on each pager
 * page and then finish on the result page. Targets are read back from the diary's day pages, the
 * session or the database.
 */
package com.valrato.water.alarm.ui.firstuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.onboarding.IntroActivity;
import com.valrato.water.alarm.ui.pref.PrefActivityCurrentTarget;
import com.valrato.water.alarm.ui.pref.PrefActivityProfile;
import com.valrato.water.alarm.ui.pro.ProActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import achievements.WeightQueries;
import app.goal.GoalCalculatorFragment;
import app.goal.GoalGenderPageFragment;
import app.handlers.AppState;
import app.settings.ProfilePreferenceFragment;
import app.sync.TargetSaver;
import diary.DailyTargetFragment;
import diary.DiaryDayFragment;
import diary.DiaryFragment2;
import goalcalculator.FirstStepFragment;
import model.Gender;
import remote.RemoteLogger;
import units.UnitSystem;

/** First use from the app's start: intro, quick goal with a custom goal or the calculator, diary. */
@RunWith(RobolectricTestRunner.class)
public class FirstUseTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent and the controller of the screen started last. */
    private static Intent started;
    /**
     * Written by next and metricCalculator and read by tests that pause, resume or recreate the
     * screen; they hold only the most recent one.
     */
    private static ActivityController<?> screen;

    /** The screen that activity started, built from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so next has to be called once for each
        // screen, right after the screen that started it.
        Intent intent = started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> built = Robolectric.buildActivity(type, intent).setup();
        screen = built;
        idle();
        return built.get();
    }

    /** The app's start; it hands the user on to the given screen. */
    private static <T extends Activity> T startHandsOnTo(Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // MainActivity finishes at once when the user still needs another screen first; that
        // screen is what next then builds.
        assertTrue(main.isFinishing());
        return next(main, type);
    }

    /** The day's target (nl) the diary of a started MainActivity shows for today. */
    private static long diaryTarget(MainActivity main) {
        assertFalse(main.isFinishing());
        DiaryFragment2 diary = (DiaryFragment2) main.getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        DiaryDayFragment today = (DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f1999");
        // Today's day page is tagged "f1999" in the diary's pager; its record's sum is the target
        // in nl.
        return today.getDailyRecord().getSumAmount();
    }

    private static void type(EditTextUnitSwitcher input, String text) {
        // The text is set directly, so the calculator or goal screen reads it only when its button
        // is pressed.
        input.getEditText().setText(text);
    }

    /** A user who has a profile (the intro's unit), and a stored target when given one. */
    private static void profile(Long target) {
        // A profile with only the unit makes the user known. Without a target, the screens below
        // treat the goal as still to be set.
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        if (target != null) {
            DateTime today = new DateTime().withTimeAtStartOfDay();
            DailyRecord record = new DailyRecord(today, null, null, null, null, null, null, target, true);
            TargetSaver.syncTarget(WeightQueries.forDate(null, today), record, record);
        }
        // Getting the singleton and idling loads the stored profile and target into the session
        // before any screen is built.
        AppState.getInstance();
        idle();
    }

    /** The calculator in first-use mode (metric) for a user with a profile and no target; its controller in screen. */
    private static GoalCalculatorActivity metricCalculator() {
        profile(null);
        ActivityController<GoalCalculatorActivity> built = Robolectric.buildActivity(GoalCalculatorActivity.class,
                new Intent().putExtra("goal_calc_unit", 1)).setup();
        screen = built;
        idle();
        return built.get();
    }

    private static Fragment page(GoalCalculatorActivity calculator, int index) {
        // Pages are read from the adapter's own fragment list, so a page can be reached before the
        // pager shows it.
        return calculator.pagerAdapter.fragments.get(index);
    }

    /**
     * Weight, age and activity typed and picked on the calculator's pages from the given one on,
     * with its next button; returns the result page once its goal is shown.
     */
    private static GoalCalculatorFragment calculate(GoalCalculatorActivity calculator, int first,
            String weight, String age, int activity) {
        type(((FirstStepFragment) page(calculator, first)).valueUnitSwitcher, weight);
        // Each next button press validates the typed value and moves the pager one page on.
        calculator.nextButton.performClick();
        idle();
        type(((SecondStepFragment) page(calculator, first + 1)).valueUnitSwitcher, age);
        calculator.nextButton.performClick();
        idle();
        ((ThirdStepFragment) page(calculator, first + 2)).buttons[activity].performClick();
        // 800 ms of looper time lets the delayed move to the result page run after the activity
        // choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(first + 3, calculator.pager.getCurrentItem());
        return (GoalCalculatorFragment) page(calculator, first + 3);
    }

    /** Finishes the calculator on its result page; returns the goal it showed (nl). */
    private static long finish(GoalCalculatorActivity calculator, GoalCalculatorFragment result) {
        long shown = result.amount;
        UnitSystem unit = calculator.getUnit();
        // The shown text must equal the formatted amount: 0 decimals for US units and 2 otherwise.
        assertEquals(QuickGoalActivity.formatAmount(shown, unit, result.numberFormat, true, true, unit == UnitSystem.US ? 0 : 2),
                result.amountText.getText().toString());
        result.getView().findViewById(R.id.button_finish).performClick();
        idle();
        assertTrue(calculator.isFinishing());
        // RESULT_OK is what the screen that opened the calculator acts on.
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).getResultCode());
        return shown;
    }

    @Test
    public void newUserGoesThroughIntroAndACustomGoalToTheDiary() {
        IntroActivity intro = startHandsOnTo(IntroActivity.class);
        intro.startButton.performClick();
        idle();
        QuickGoalActivity quickGoal = next(intro, QuickGoalActivity.class);

        quickGoal.goalMoreButton.performClick();
        CustomGoalActivity custom = next(quickGoal, CustomGoalActivity.class);
        type(custom.valueUnitSwitcher, "2600");
        // Finishing sets the result but delivers nothing under Robolectric, so the next line hands
        // the result to the quick goal by hand, using the intent next stored.
        custom.finishButton.performClick();
        assertTrue(custom.isFinishing());
        shadowOf(quickGoal).receiveResult(started, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        // 300 ms lets the quick goal's delayed move on to the Pro screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ProActivity pro = next(quickGoal, ProActivity.class);
        // Going back from the Pro screen leads on to MainActivity rather than back to the quick
        // goal.
        pro.onBackPressed();
        MainActivity main = next(pro, MainActivity.class);
        // The 2600 typed are 2600 ml, which is 2_600_000_000 nl.
        assertEquals(2_600_000_000L, diaryTarget(main));
    }

    @Test
    public void calculatorInFirstUseSavesTheGoalItShowsAndTheDiaryShowsIt() {
        profile(null);
        QuickGoalActivity quickGoal = startHandsOnTo(QuickGoalActivity.class);
        ActivityController<?> quickGoalScreen = screen;
        quickGoal.calculateButton.performClick();
        // The quick goal is paused as it would be behind the calculator, then gets the result
        // while paused and is resumed afterwards, in the order Android uses.
        quickGoalScreen.pause();
        GoalCalculatorActivity calculator = next(quickGoal, GoalCalculatorActivity.class);
        // Kept because any later call to next overwrites started.
        Intent calculatorIntent = started;
        assertTrue(page(calculator, 0) instanceof FirstStepFragment);

        // 90 kg, 40 years and the activity button at index 3, starting from page 0.
        long shown = finish(calculator, calculate(calculator, 0, "90", "40", 3));
        shadowOf(quickGoal).receiveResult(calculatorIntent, Activity.RESULT_OK, null);
        quickGoalScreen.resume();
        idle();
        assertEquals(shown, diaryTarget(next(quickGoal, MainActivity.class)));
    }

    /** The calculator from a target page's setup prompt in the screen: female, 60 kg, 25 years, inactive. */
    private static long promptCalculator(Activity screen, View prompt) {
        prompt.performClick();
        GoalCalculatorActivity calculator = next(screen, GoalCalculatorActivity.class);
        ((GoalGenderPageFragment) page(calculator, 0)).femaleButton.performClick();
        idle();
        // 60 kg, 25 years and the activity button at index 0, starting from page 1.
        return finish(calculator, calculate(calculator, 1, "60", "25", 0));
    }

    /** The calculator from the setup prompt of the day's target page. */
    private static long diaryCalculator(MainActivity main, DiaryDayFragment day) {
        // Item 0 of the day's pager is its target page, tagged "f0".
        day.pager.setCurrentItem(0, false);
        idle();
        DailyTargetFragment target = (DailyTargetFragment) day.getChildFragmentManager().findFragmentByTag("f0");
        return promptCalculator(main, target.getView().findViewById(R.id.ditt_sum_new_container));
    }

    /** The diary's day page at the pager's item (1999 today), swiped to. */
    private static DiaryDayFragment diaryDay(MainActivity main, int item) {
        DiaryFragment2 diary = (DiaryFragment2) main.getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        diary.pager.setCurrentItem(item, false);
        idle();
        return (DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f" + item);
    }

    @Test
    public void calculatorFromTheDiarysSetupPromptAsksGenderThenAllAndSavesWhatItShows() {
        profile(2_000_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DiaryDayFragment today = diaryDay(main, 1999);
        long shown = diaryCalculator(main, today);
        // The gender picked on the first page is stored in the session's profile.
        assertEquals(Gender.FEMALE, UserProfile.getGenderSafely(AppState.getSession().getProfile()));
        // The new goal must be both the session's latest target and the day's record.
        assertEquals(shown, (long) AppState.getSession().latestTarget.getSumAmount());
        assertEquals(shown, (long) today.getDailyRecord().getSumAmount());
    }

    /** A user whose first use stored a target of 3 L, under the fixed early day. */
    private static DailyRecord firstTarget() {
        profile(null);
        // The fixed instant is only used to place the first target well before today; null is
        // passed as the previous target.
        DateTime first = new DateTime(-5364666000000L).withTimeAtStartOfDay();
        DailyRecord stored = new DailyRecord(first, null, null, null, null, null, null, 3_000_000_000L, true);
        TargetSaver.syncTarget(WeightQueries.forDate(null, first), stored, null);
        idle();
        return stored;
    }

    @Test
    public void calculatorFromTheDiaryForAnInheritedFirstTargetSetsTodayAndLeavesYesterday() {
        firstTarget();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DiaryDayFragment today = diaryDay(main, 1999);
        long shown = diaryCalculator(main, today);
        // Worked value for female, 60 kg, 25 years, button 0: 2.16 L, i.e. 2_160_000_000 nl.
        assertEquals(2_160_000_000L, shown);
        assertEquals(shown, (long) today.getDailyRecord().getSumAmount());
        // Item 1998 is yesterday, which keeps the inherited 3 L.
        assertEquals(3_000_000_000L, (long) diaryDay(main, 1998).getDailyRecord().getSumAmount());
    }

    @Test
    public void calculatorOnAPastDayLeavesTheDaysUpToALaterTarget() {
        DailyRecord first = firstTarget();
        // today's own target, as a weather level set on today's target page stores one
        DateTime today = new DateTime().withTimeAtStartOfDay();
        DailyRecord own = new DailyRecord(today, null, null, null, null, null, null, 2_400_000_000L, true);
        // Today's target is saved with the first target as its previous one.
        TargetSaver.syncTarget(WeightQueries.forDate(null, today), own, first);
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Item 1996 is three days before today.
        DiaryDayFragment day = diaryDay(main, 1996);
        long shown = diaryCalculator(main, day);
        assertEquals(shown, (long) day.getDailyRecord().getSumAmount());
        // Days 1997 and 1998 keep the first target, and today keeps its own 2.4 L.
        assertEquals(3_000_000_000L, (long) diaryDay(main, 1997).getDailyRecord().getSumAmount());
        assertEquals(3_000_000_000L, (long) diaryDay(main, 1998).getDailyRecord().getSumAmount());
        assertEquals(2_400_000_000L, (long) diaryDay(main, 1999).getDailyRecord().getSumAmount());
    }

    @Test
    public void currentGoalScreenShowsTheProfileAfterTheCalculator() {
        profile(2_000_000_000L);
        PrefActivityCurrentTarget goal = Robolectric.buildActivity(PrefActivityCurrentTarget.class).setup().get();
        idle();
        promptCalculator(goal, goal.findViewById(R.id.ditt_sum_new_container));
        // After the calculator, the profile block is shown and the prompt for a new profile is
        // hidden.
        assertEquals(View.VISIBLE, goal.findViewById(R.id.ditt_profile_container).getVisibility());
        assertEquals(View.GONE, goal.findViewById(R.id.ditt_profile_new_container).getVisibility());
    }

    /** Settings -> Current goal -> profile: the birthday's date picker, set to the date and confirmed. */
    private static void pickBirthDate(int year, int month, int day) {
        PrefActivityCurrentTarget goal = Robolectric.buildActivity(PrefActivityCurrentTarget.class).setup().get();
        idle();
        goal.findViewById(R.id.ditt_header_container).performClick();
        PrefActivityProfile profile = next(goal, PrefActivityProfile.class);
        ProfilePreferenceFragment prefs = (ProfilePreferenceFragment) profile.getProfileFragment();
        // The birthday preference is found by its key string and clicked to open the date picker.
        prefs.findPreference(profile.getString(R.string.pref_action_birthday_key)).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, as in DatePickerDialog, so 0 is the first month and 4 the fifth.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void activityChosenInTheCalculatorKeepsItsShareWhenTheBirthDateChanges() {
        GoalCalculatorActivity calculator = metricCalculator();
        long shown = finish(calculator, calculate(calculator, 0, "74", "41", 2));
        // Worked value for 74 kg, 41 years and activity index 2: 2.979 L, i.e. 2_979_000_000 nl.
        assertEquals(2_979_000_000L, shown);

        // Settings -> Current goal -> profile: a birth date of the same age group
        pickBirthDate(new DateTime().getYear() - 45, 0, 1);
        // The target must not change, so the activity share chosen in the calculator survived the
        // birth date change.
        assertEquals(shown, (long) AppState.getSession().latestTarget.getSumAmount());
    }

    @Test
    public void birthDatePickedOnTheProfileScreenWithNoTargetIsSaved() {
        profile(null);
        int year = new DateTime().getYear() - 30;
        pickBirthDate(year, 4, 12);
        // A one-element array lets the anonymous listener hand the snapshot back to the test.
        DataSnapshot[] stored = new DataSnapshot[1];
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("brthY")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The single-value read is delivered on the main looper, so it has to be idled before
        // stored[0] is read.
        idle();
        assertEquals(year, ((Number) stored[0].getValue()).intValue());
    }

    @Test
    public void ownGoalOnTheCalculatorsResultPageIsSavedAsShown() {
        GoalCalculatorActivity calculator = metricCalculator();
        GoalCalculatorFragment result = calculate(calculator, 0, "74", "41", 2);
        // The result page's own-goal button opens the custom goal screen instead of accepting the
        // calculated goal.
        result.getView().findViewById(R.id.button_goal_more).performClick();
        CustomGoalActivity custom = next(calculator, CustomGoalActivity.class);
        type(custom.valueUnitSwitcher, "3000");
        custom.finishButton.performClick();
        // The custom screen's result is delivered to the calculator by hand, using the intent next
        // stored.
        shadowOf(calculator).receiveResult(started, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        idle();
        // Finishing on the same result page must now show and save the 3000 ml own goal instead of
        // the calculated 2.979 L.
        long shown = finish(calculator, result);
        assertEquals(3_000_000_000L, shown);
        assertEquals(shown, (long) AppState.getSession().latestTarget.getSumAmount());
    }

    @Test
    public void calculatorRecreatedByARotationStillLeadsToTheGoal() {
        metricCalculator();
        // Recreating the controller stored by metricCalculator stands for a rotation; the new
        // instance must still reach the same goal.
        GoalCalculatorActivity calculator = (GoalCalculatorActivity) screen.recreate().get();
        idle();
        assertEquals(2_979_000_000L, finish(calculator, calculate(calculator, 0, "74", "41", 2)));
    }

    @Test
    public void calculatorRefusesAWeightOutOfRange() {
        GoalCalculatorActivity calculator = metricCalculator();
        FirstStepFragment weight = (FirstStepFragment) page(calculator, 0);
        // A weight of 5 is refused: the pager stays on page 0, its adapter holds only that one
        // page, the error shows and the weight stays -1.
        type(weight.valueUnitSwitcher, "5");
        calculator.nextButton.performClick();
        idle();
        assertEquals(0, calculator.pager.getCurrentItem());
        assertEquals(1, calculator.pagerAdapter.getItemCount());
        assertEquals(View.VISIBLE, weight.valueUnitSwitcher.errorText.getVisibility());
        assertEquals(-1, calculator.getWeight());
    }
}
