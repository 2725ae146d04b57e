/*
 * Shows one diary day's hydration progress: a pie, a statistics panel inflated on first use, a
 * drink count and a reminder panel with the day's reminder window and type. onCreateView binds the
 * views and reads the day state, day index and unit system from the parent DrinkLogView. onResume
 * marks the fragment resumed and calls refresh, which either clears the display for a locked day
 * or fills the reminder panel and calls updateSummary. updateSummary takes amounts from the live
 * day summary when the day's interval contains now, and otherwise from the parent's daily record,
 * then pushes them to the texts and the pie. When the pie animation ends, checkAchievements may
 * open an achievement dialog and counts any pending manual drink input in shared preferences.
 */
package diary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.handlers.AppState;
import app.ui.MainView;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayReminderTime;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserData;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.achievements.AchievementDialogActivity;
import com.valrato.water.alarm.ui.reminder.ReminderTypeActivity;
import com.valrato.water.alarm.ui.RemindingTimesActivity;
import com.valrato.water.alarm.ui.uicomponents.hydrationpie.HydrationDisplay;
import com.valrato.water.alarm.ui.uicomponents.hydrationpie.HydrationPie;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Locale;

import settings.AppSettings;
import units.AmountFormatter;
import units.UnitSystem;
import types.ReminderType;
import types.TargetLevel;
import remote.RemoteLogger;
import menus.MenuTinter;
import dates.DateLabels;
import premium.PremiumGate;
import achievements.AchievementNames;
import analytics.Analytics;
import achievements.AchievementState;
import grouping.DataGrouping;
import stats.ProgressCalculator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Must be a child of a fragment that implements DrinkLogView, because onCreateView casts the
 * parent fragment to that type without checking.
 */
public class DayProgressFragment extends Fragment implements DiaryView {
    /**
     * Parent fragment; it supplies the day state, the amounts, the drink entries and the tutorial
     * flag, and it receives updateTotal calls from clicks.
     */
    public DrinkLogView host;

    /** TextView for the amount of drinks logged for the day. */
    public TextView drinkCountText;

    /** Statistics panel, inflated from the stub on first use. */
    public ViewGroup statsGroup;

    /**
     * Stub for the statistics block; it can be inflated only once, so statsGroup records whether
     * that has happened for the current view.
     */
    public ViewStub statsStub;

    /** Title row of the statistics panel. */
    public View statsLabelRow;

    public TextView percentText;

    public View shortcutAddView;

    public TextView remainingLabelText;

    public TextView consumedText;

    public TextView deltaText;

    public View goalMetView;

    public TextView leftLabelText;

    public TextView totalAmountText;

    public TextView deltaAmountText;

    public TextView goalLeftLabel;

    public TextView goalLeftText;

    public TextView levelText;

    public TextView goalCountText;

    public AmountFormatter formatter;
    public HydrationDisplay pieView;
    public View premiumBadge;

    public TextView reminderStartText;
    public TextView reminderEndText;
    public TextView reminderTypeText;

    /**
     * Unit system from the user profile, used both to read the daily target and to format amounts.
     */
    public UnitSystem unitType = UnitSystem.DEFAULT;
    /**
     * True when the resources mark this configuration as hybrid landscape; combined with
     * MenuTinter.isLandscape to decide whether an embedded drinks list is used.
     */
    public boolean landscapeMode = false;
    /**
     * Index read from the parent's getCurrentTotal and passed to session.isDayLocked wherever this
     * fragment decides if the day is locked.
     */
    public int dayIndex;
    public View rootView;
    /**
     * Set in onResume and cleared in onPause; refresh, the drink callbacks and checkAchievements
     * do nothing while it is false.
     */
    public boolean resumed = false;
    /**
     * Day state from the parent; its interval and day decide whether live "today" values and the
     * reminder interval are shown.
     */
    public AchievementState dayRecord;
    public View reminderPanel;
    public View reminderRow;
    public View intervalRow;

    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned root to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_diary_water, container, false);

        host = (DrinkLogView) getParentFragment();

        drinkCountText = rootView.findViewById(R.id.diary_drinks_text);
        premiumBadge = rootView.findViewById(R.id.diary_premium_free_drinks);
        pieView = rootView.findViewById(R.id.diary_hydration_pie);
        reminderPanel = rootView.findViewById(R.id.diary_reminders_panel);
        reminderStartText = reminderPanel.findViewById(R.id.diary_reminder_start_time);
        reminderEndText = reminderPanel.findViewById(R.id.diary_reminder_end_time);
        intervalRow = reminderPanel.findViewById(R.id.diary_reminder_interval_row);
        reminderRow = reminderPanel.findViewById(R.id.diary_reminder_start_end_row);
        reminderTypeText = reminderPanel.findViewById(R.id.diary_reminder_type);
        landscapeMode = inflater.getContext().getResources().getBoolean(R.bool.hybrid_landscape);

        // Read once per view creation, so a different day needs a new view or fragment.
        dayRecord = host.getDayState();
        dayIndex = host.getCurrentTotal();

        unitType = UserProfile.getUnitTypeSafely(AppState.getInstance().session.getProfile());
        formatter = new AmountFormatter(unitType);
        // Amounts are formatted without a unit suffix, so texts such as the delta show only the
        // number.
        formatter.showUnit = false;

        // The pie shows the daily target while loading only when the day state exists and its
        // interval contains now.
        pieView.setShowDailyTargetWhileLoading(dayRecord != null && dayRecord.interval.containsNow());

        drinkCountText.setOnClickListener(clickListener);
        premiumBadge.setOnClickListener(clickListener);
        reminderTypeText.setOnClickListener(clickListener);
        reminderStartText.setOnClickListener(clickListener);
        reminderEndText.setOnClickListener(clickListener);

        statsStub = rootView.findViewById(R.id.diary_stub_statistics);
        // Reset here because a recreated view holds a fresh, uninflated stub; keeping the old
        // group would point at views of the discarded layout.
        statsGroup = null; // a new view (detached and attached again) inflates its own block

        // In hybrid landscape a DiaryFragment is placed in the landscape container and committed
        // at once, so refresh can find it by the "landscape-drinks" tag right away.
        if (landscapeMode && MenuTinter.isLandscape(inflater.getContext())) {
            FragmentManager fm = getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.diary_landscape_drinks_container, new DiaryFragment(), "landscape-drinks");
            t.commitNowAllowingStateLoss();
        }
        else if (AppState.getInstance().session.isDayLocked(dayIndex)) {
            // Shown here only for a locked day; refresh hides it again for locked days and shows
            // it for unlocked days outside landscape.
            drinkCountText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public final void onResume () {
        super.onResume();

        resumed = true;
        // Refresh waits until the parent reports the tutorial shown; before that the view stays as
        // inflated.
        if (host.isTutorialShown()) {
            refresh();
        }
        
        // The badge is hidden when the static check returns true and shown otherwise; refresh
        // applies the same rule for unlocked days.
        rootView.findViewById(R.id.diary_premium_free_drinks).setVisibility(com.zipoapps.premiumhelper.d_2.b() ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onPause () {
        // Cleared before stopping animations, so a pie animation that ends during pause cannot
        // call checkAchievements.
        resumed = false;
        if (pieView != null) {
            // Assumes the layout's pie view is a HydrationPie; the listener is detached so a
            // stopped animation does not trigger achievement checks.
            HydrationPie pie = (HydrationPie) pieView;
            pie.animationEndListener = null;
            pie.stopAnimation();
        }
        
        // Stops the goal-met bounce, and the next lines put the icon back to its normal scale so a
        // paused bounce does not leave it stretched or shrunk.
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        if (goalMetView != null) {
            goalMetView.setScaleX(1.0f);
            goalMetView.setScaleY(1.0f);
        }

        super.onPause();
    }

    public ValueAnimator bounceAnimator = null;

    @Override
    public final boolean isSwipeEnabled () {
        return false;
    }

    @Override
    public final void refresh() {
        // Nothing is drawn before onResume, because the views and the tutorial state may not be
        // ready yet.
        if (!resumed) {
            return;
        }

        // A locked day shows an empty pie with no drink count and no badge; the reminder panel and
        // statistics keep whatever state they had.
        if (AppState.getInstance().session.isDayLocked(dayIndex)) {
            {
                // No pie
                HydrationPie pie = (HydrationPie) pieView;
                pie.animationEndListener = null;
                pie.stopAnimation();
                // Zeroing all three amounts and hasData makes the redraw show no progress instead
                // of the previous values.
                pie.targetAmount = 0L;
                pie.grossAmount = 0L;
                pie.drunkAmount = 0L;
                pie.hasData = false;
                pie.invalidate();

                drinkCountText.setVisibility(View.GONE);
                premiumBadge.setVisibility(View.GONE);
            }
        }
        else {
            {
                // Pie
                premiumBadge.setVisibility(com.zipoapps.premiumhelper.d_2.b() ? View.GONE : View.VISIBLE);
                // Reminders count as active only when the global switch is on and this weekday's
                // reminding times are not switched off.
                boolean reminderFlag = ReminderSettings.getUseReminderSafely(AppState.getUserManager().getReminderSettings());
                boolean isReminderOffByTime = ReminderSettings2.isReminderOffByTime(AppState.getUserManager().getRemindingTimes(), dayRecord.day);

                boolean hasReminder = reminderFlag && !isReminderOffByTime;
                if (hasReminder) {
                    // Format start and end datetime to show to the user.
                    DayReminderTime rem = ReminderSettings2.getRemindingTimeOfDaySafely(AppState.getUserManager().getRemindingTimes(), dayRecord.day);

                    DateTime startDatetime = DayReminderTime.getStartTimeOfDaySafely(rem, dayRecord.day);
                    // The 24-hour pattern or the 12-hour pattern with AM/PM follows the device
                    // setting; for example 21:00 is shown as "21:00" or "09:00 PM".
                    reminderStartText.setText(DateTimeFormat.forPattern(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm a").print(startDatetime));
                    DateTime endDatetime = DayReminderTime.getEndTimeOfDaySafely(rem, dayRecord.day);
                    reminderEndText.setText(DateTimeFormat.forPattern(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm a").print(endDatetime));

                    // The interval or smart amount line only makes sense for today, so on other
                    // days the type text and the interval row are hidden.
                    if (dayRecord.interval.containsNow()) {
                        // The smart type shows the reminder amount formatted without a unit, and
                        // the other types show the interval length formatted by DateLabels.
                        if (ReminderSettings2.getReminderTypeSafely(AppState.getUserManager().getRemindingTimes()) == ReminderType.SMART) {
                            reminderTypeText.setText(formatter.format(AppState.getUserManager().getSmartReminderAmount()));
                        }
                        else {
                            reminderTypeText.setText(DateLabels.formatInterval(
                                    ReminderSettings2.getIntervalMillisSafely(AppState.getUserManager().getRemindingTimes())));
                        }

                        reminderTypeText.setVisibility(View.VISIBLE);
                        intervalRow.setVisibility(View.VISIBLE);
                    }
                    else {
                        reminderTypeText.setVisibility(View.GONE);
                        intervalRow.setVisibility(View.GONE);
                    }

                    reminderStartText.setVisibility(View.VISIBLE);
                    reminderEndText.setVisibility(View.VISIBLE);
                    reminderRow.setVisibility(View.VISIBLE);
                }
                else {
                    // Set appropriate no alarm text.
                    int textId = reminderFlag ? R.string.reminder_reminder_times_off : R.string.reminder_reminders_off;
                    // When reminders are on but this day's times are off, the text says so; when
                    // reminders are off, it says reminders are off. In both cases the text stays
                    // clickable through reminderTypeText.
                    reminderTypeText.setText(textId);
                    reminderTypeText.setVisibility(View.VISIBLE);
                    intervalRow.setVisibility(View.GONE);

                    reminderRow.setVisibility(View.GONE);
                    reminderStartText.setVisibility(View.GONE);
                    reminderEndText.setVisibility(View.GONE);
                }
                // The panel is shown for every unlocked day, whichever branch above ran.
                reminderPanel.setVisibility(View.VISIBLE);

                // Passes true, so each refresh animates the pie and may start the goal-met bounce.
                updateSummary(true);
            }

            // Outside hybrid landscape the drink count is shown; in landscape the embedded
            // DiaryFragment is refreshed instead, if it is present under its tag.
            if (!landscapeMode || !MenuTinter.isLandscape(pieView.getContext())) {
                drinkCountText.setVisibility(View.VISIBLE);
            }
            else {
                Fragment landscapeListFragment = getChildFragmentManager().findFragmentByTag("landscape-drinks");
                if (landscapeListFragment instanceof DiaryFragment) {
                    ((DiaryFragment) landscapeListFragment).refresh();
                }
            }
        }
    }

    /**
     * Updates the donut and statistics summary with current amounts.
     *
     * @param animateDrinkAdded true to animate the change, otherwise false
     */
    public final void updateSummary(boolean animateDrinkAdded) {
        // Live summary only for the day containing now; past and future days have no summary and
        // fall back to the daily record.
        DataGrouping daySum = null;
        if (dayRecord.interval.containsNow()) {
            daySum = AppState.getUserManager().getDaySummary();
        }

        // Daily target comes from the parent's record in the current unit system; without a live
        // summary, gross and delta amounts also fall back to this value.
        long target = DailyRecord.getSumAmountSafely(host.getDailyRecord(), unitType);
        long grossAmount;
        long deltaAmount;
        TargetLevel targetLevel;
        int targetLevelColor;

        if (daySum != null) {
            daySum.ensureComputed();
            grossAmount = daySum.grossAmount;
        }
        else {
            grossAmount = target;
        }

        if (daySum != null) {
            daySum.ensureComputed();
            deltaAmount = daySum.deltaAmount;
        }
        else {
            deltaAmount = target;
        }

        // The amount drunk so far comes from the parent; it is compared with the target to choose
        // the goal-met or remaining display.
        long amount = host.getGoalAmount();
        int percent = ProgressCalculator.percentOf(amount, target);
        int levelPercent;
        if (daySum != null) {
            daySum.ensureComputed();
            levelPercent = daySum.percent;
        }
        else {
            levelPercent = percent;
        }

        if (daySum != null) {
            daySum.ensureComputed();
            targetLevel = daySum.targetLevel;
        }
        else {
            // Without a summary the level and its color come from the locally computed percent
            // through ProgressCalculator.
            targetLevel = ProgressCalculator.levelForPercent(levelPercent);
        }

        if (daySum != null) {
            daySum.ensureComputed();
            targetLevelColor = daySum.targetLevelColor;
        }
        else {
            targetLevelColor = ProgressCalculator.colorForLevel(targetLevel);
        }

        boolean isReminderOn = ReminderSettings.getUseReminderSafely(AppState.getUserManager().getReminderSettings());
        // True only for today when this weekday's reminding times are off; on other days it stays
        // false.
        boolean reminderNotSet = dayRecord.interval.containsNow()
                && ReminderSettings2.isReminderOffByTime(AppState.getUserManager().getRemindingTimes(), dayRecord.day);

        double currentVolume = 0d;
        if (daySum != null) {
            daySum.ensureComputed(); currentVolume = daySum.currentVolume;
        }

        // The pie warning shows only for today, with reminders on and not off by time, while the
        // goal is still short.
        boolean showWarning = dayRecord.interval.containsNow() && isReminderOn && !reminderNotSet && amount < target;

        // An empty or missing entry map clears the count text instead of showing "0".
        if (host.getEntriesByKey() != null && host.getEntriesByKey().size() != 0) {
            drinkCountText.setText(String.format(Locale.getDefault(), "%d", host.getEntriesByKey().size()));
        }
        else {
            drinkCountText.setText(null);
        }

        // Populate the statistics view.
        if (statsGroup == null) {
            // First call on a view inflates the stub and looks up all statistics views; later
            // calls reuse those references.
            statsGroup = (ViewGroup) statsStub.inflate();
            statsLabelRow = statsGroup.findViewById(R.id.diary_statistics_title_row);
            percentText = statsGroup.findViewById(R.id.diary_statistics_title_text);
            View titleArea = statsGroup.findViewById(R.id.diary_statistics_title_area);
            remainingLabelText = statsGroup.findViewById(R.id.diary_statistics_label_text);
            consumedText = statsGroup.findViewById(R.id.diary_statistics_title_left_text);
            deltaText = statsGroup.findViewById(R.id.diary_statistics_title_right_text);
            View leftArea = statsGroup.findViewById(R.id.diary_statistics_left_area);
            leftLabelText = statsGroup.findViewById(R.id.diary_statistics_left_label);
            totalAmountText = statsGroup.findViewById(R.id.diary_statistics_left_text);
            deltaAmountText = statsGroup.findViewById(R.id.diary_statistics_right_amount_text);
            goalLeftLabel = statsGroup.findViewById(R.id.diary_pie_remaining_label);
            goalLeftText = statsGroup.findViewById(R.id.diary_pie_remaining_text);
            goalMetView = statsGroup.findViewById(R.id.diary_pie_goal_met_icon);
            shortcutAddView = statsGroup.findViewById(R.id.diary_pie_shortcut);
            levelText = statsGroup.findViewById(R.id.diary_statistics_right_label_text);
            goalCountText = statsGroup.findViewById(R.id.diary_statistics_right_label);

            // Click listeners are attached once, right after inflation, since the inflated views
            // persist for the life of this view.
            titleArea.setOnClickListener(clickListener);
            leftArea.setOnClickListener(clickListener);
            shortcutAddView.setOnClickListener(clickListener);
        }

        String goalText = formatter.format(amount);
        String dailyTargetText = formatter.format(target);

        percentText.setText(String.format(Locale.getDefault(), "%d%%", percent));
        consumedText.setText(goalText);
        totalAmountText.setText(dailyTargetText);
        // Remaining is target minus amount; it can be negative once the goal is passed, but it is
        // hidden whenever amount reaches target.
        goalLeftText.setText(formatter.format(target - amount));

        int goalMetTotal = UserPreferences.getTotalGoalsReachedForAchievementSafely(AppState.getInstance().session.getFlags());
        // Level is the index of the first of the first eight thresholds above the goal count; if
        // none is higher it stays maxLevel. For example, if the first threshold above the count is
        // at index 3, the label reads "LEVEL 3".
        int level = AchievementNames.maxLevel;
        for (int i = 0; i < 8; i++) {
            if (AchievementNames.levelThresholds[i] > goalMetTotal) {
                level = i;
                break;
            }
        }

        levelText.setText(String.format(Locale.getDefault(), "LEVEL %d", level));
        // Example: 1 reached goal uses the singular string, and 5 uses the plural, giving "5 <days
        // reached> 100%".
        goalCountText.setText(String.format(Locale.getDefault(), "%d %s 100%%", goalMetTotal,
                getString(goalMetTotal == 1 ? R.string.achievement_day_reached : R.string.achievement_days_reached)));

        // Show the expected amount delta while today's goal is not reached.
        if (dayRecord.interval.containsNow() && amount < target) {
            // For today with the goal not yet met, the remaining amount is shown in fixed colors
            // and the delta texts use the level color.
            goalLeftLabel.setTextColor(0xB3FFFFFF);
            goalLeftText.setTextColor(0xffffffff);
            goalLeftLabel.setVisibility(View.VISIBLE);
            goalLeftText.setVisibility(View.VISIBLE);
            goalMetView.setVisibility(View.GONE);

            // Sign and size of the gap between the expected delta amount and the amount drunk. For
            // example, a delta of 1500 and an amount of 1200 give "+ 300", and an amount of 1600
            // gives "- 100". An equal amount gives "- 0", because only a positive gap gets "+".
            deltaText.setText((deltaAmount - amount > 0 ? "+" : "-") + " " + formatter.format(Math.abs(deltaAmount - amount)));
            deltaAmountText.setText(formatter.format(deltaAmount));

            deltaText.setTextColor(targetLevelColor);
            deltaAmountText.setTextColor(targetLevelColor);

            deltaText.setVisibility(View.VISIBLE);
            deltaAmountText.setVisibility(View.VISIBLE);
        }
        else {
            deltaText.setVisibility(View.GONE);
            deltaAmountText.setVisibility(View.GONE);

            // Outside today, or once the goal is met, the delta texts are hidden; a met goal swaps
            // the remaining texts for the goal-met icon.
            if (amount >= target) {
                goalLeftLabel.setVisibility(View.GONE);
                goalLeftText.setVisibility(View.GONE);
                goalMetView.setVisibility(View.VISIBLE);
            }
            else {
                goalLeftLabel.setTextColor(targetLevelColor);
                goalLeftText.setTextColor(targetLevelColor);
                goalLeftLabel.setVisibility(View.VISIBLE);
                goalLeftText.setVisibility(View.VISIBLE);
                goalMetView.setVisibility(View.GONE);
            }
        }

        // These views are made visible on every call, so a panel hidden elsewhere reappears on
        // each summary update.
        statsLabelRow.setVisibility(View.VISIBLE);
        remainingLabelText.setVisibility(View.VISIBLE);
        consumedText.setVisibility(View.VISIBLE);
        leftLabelText.setVisibility(View.VISIBLE);
        totalAmountText.setVisibility(View.VISIBLE);
        shortcutAddView.setVisibility(View.VISIBLE);
        statsGroup.setVisibility(View.VISIBLE);

            // Bounce runs only on animated updates where the goal is met, so onDrinksLoaded, which
            // passes false, never bounces.
            if (animateDrinkAdded && amount >= target) {
                // Do a little bounce animation on the message that the goal has been met.
                if (bounceAnimator == null) {
                    // Scale goes 1.0 to 0.6 to 1.4 and back to 1.0 over one second with
                    // deceleration. The animator is built once and restarted on later goal-met
                    // updates.
                    bounceAnimator = ValueAnimator.ofFloat(1.0f, 0.6f, 1.4f, 1.0f);
                    bounceAnimator.setDuration(1_000);
                    bounceAnimator.setInterpolator(new DecelerateInterpolator(2));
                    bounceAnimator.addUpdateListener(new ScaleUpdateListener(this, 0));
                }

                bounceAnimator.start();
            }

        // Listener is attached before setData, so the end of this animation calls
        // checkAchievements.
        pieView.setOnAnimationEndListener(animationEndListener);
            // Goal amount is read from the parent again here. Without a summary, the current
            // volume passed to the pie is 0.
            pieView.setData(unitType, target, grossAmount, deltaAmount, currentVolume,
                    host.getGoalAmount(), targetLevelColor, animateDrinkAdded, showWarning);
    }

    /**
     * Shared by the drink count, badge, reminder texts and the statistics areas; it is ignored
     * until the tutorial is shown and on locked days.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!host.isTutorialShown()) {
                return;
            }

            int id = v.getId();

            if (AppState.getInstance().session.isDayLocked(dayIndex)) {
                // Ignore clicks while the day is locked.
                return;
            }

            // Shortcut navigates only when the hosting activity is a MainView; otherwise the click
            // is dropped.
            if (id == R.id.diary_pie_shortcut) {
                // Shortcut button in the statistics panel was clicked.
                MainView host = null;
                FragmentActivity activity = getActivity();
                if (activity instanceof MainView) {
                    host = (MainView) activity;
                }

                if (host != null) {
                    host.getNavigator().navigateTo(40L, true);
                }
                return;
            }
            else if (id == R.id.diary_statistics_title_area) {
                // The title area and the drink count both call updateTotal with 2; the left area
                // uses 0.
                host.updateTotal(2, true);

                return;
            }
            else if (id == R.id.diary_statistics_left_area) {
                host.updateTotal(0, true);
                return;
            }
            else if (id == R.id.diary_drinks_text) {
                host.updateTotal(2, true);
                return;
            }
            else if (id == R.id.diary_premium_free_drinks) {
                // Badge opens the upgrade screen with a fixed source tag naming this screen.
                PremiumGate.showUpgrade(getActivity(), "diary-day-become-pro-fab");
                return;
            }
            else if (id == R.id.diary_reminder_start_time) {
                // If reminding times differ between days or any is off, the per-day times screen
                // opens for this weekday instead of a single time picker.
                if (!ReminderSettings2.areAllRemindingTimesSameAndNotOff(AppState.getUserManager().getRemindingTimes())) {
                    // Open reminding times activity.
                    startActivity(RemindingTimesActivity.createIntent(getContext(), 83, dayRecord.day.getDayOfWeek()));
                    return;
                }

                // Start opening the start reminding time dialog
                int startOfDayMillis = DayReminderTime.getStartMillisOfDayOrDefault(
                        ReminderSettings2.getRemindingTimeOfDaySafely(AppState.getUserManager().getRemindingTimes(), dayRecord.day));

                // Defaults to 9:00 when the stored start equals -99; otherwise hours and minutes
                // are derived from milliseconds since midnight. For example, 27000000 ms gives 7.5
                // hours, so the hour is 7, and 450 minutes minus 420 gives minute 30.
                int startHour = 9;
                int startMinute = 0;
                if (startOfDayMillis != -99) {
                    startHour = (int) ((float) startOfDayMillis / 3.6E06F);
                    startMinute = (int) (((float) startOfDayMillis / 60000.0F) - (startHour * 60.0F));
                }

                MainView host = null;
                FragmentActivity activity = getActivity();
                if (activity instanceof MainView) {
                    host = (MainView) activity;
                }

                if (host != null) {
                    host.showStartTimePicker(dayRecord.day.getDayOfWeek(), startHour, startMinute);
                }

                return;
            }
            else if (id == R.id.diary_reminder_end_time) {
                if (!ReminderSettings2.areAllRemindingTimesSameAndNotOff(AppState.getUserManager().getRemindingTimes())) {
                    // Open reminding times activity.
                    startActivity(RemindingTimesActivity.createIntent(getContext(), 83, dayRecord.day.getDayOfWeek()));
                    return;
                }

                // Start opening the end reminding time dialog
                int endOfDayMillis = DayReminderTime.getEndMillisOfDayOrDefault(
                        ReminderSettings2.getRemindingTimeOfDaySafely(AppState.getUserManager().getRemindingTimes(), dayRecord.day));

                // Same conversion as the start time, with a 21:00 default; for example, 77400000
                // ms gives 21.5 hours, so the hour is 21 and the minute is 30.
                int endHour = 21;
                int endMinute = 0;
                if (endOfDayMillis != -99) {
                    endHour = (int) ((float) endOfDayMillis / 3.6E06F);
                    endMinute = (int) (((float) endOfDayMillis / 60000.0F) - (endHour * 60.0F));
                }

                MainView host = null;
                FragmentActivity activity = getActivity();
                if (activity instanceof MainView) {
                    host = (MainView) activity;
                }

                if (host != null) {
                    host.showEndTimePicker(dayRecord.day.getDayOfWeek(), endHour, endMinute);
                }

                return;
            }
            else if (id == R.id.diary_reminder_type) {
                boolean reminderFlag = ReminderSettings.getUseReminderSafely(AppState.getUserManager().getReminderSettings());
                boolean isReminderOffByTime = ReminderSettings2.isReminderOffByTime(AppState.getUserManager().getRemindingTimes(), dayRecord.day);

                // Reminders off opens the type picker; on but off by time for this day opens the
                // times screen for all days with -1; otherwise the type picker opens.
                if (!reminderFlag) {
                    // Reminders are off, open the reminder type picker.
                    startActivity(new Intent(getContext(), ReminderTypeActivity.class).putExtra("remindertype.caller", 83));
                }
                else {
                    if (isReminderOffByTime) {
                        // The reminding times of the day are off, open the reminding times screen.
                        startActivity(RemindingTimesActivity.createIntent(getContext(), 83, -1));
                    }
                    else {
                        // Opens the reminder type picker.
                        startActivity(new Intent(getContext(), ReminderTypeActivity.class).putExtra("remindertype.caller", 83));
                    }
                }
            }
        }
    };

    /**
     * Pie animation end is the trigger for the achievement popup and the manual-input counting in
     * checkAchievements.
     */
    public final HydrationDisplay.OnAnimationEndListener animationEndListener = new HydrationDisplay.OnAnimationEndListener() {
        public void onAnimationEnd () {
            checkAchievements(DayProgressFragment.this);
        }
    };

    @Override
    public final void onDrinksLoaded() {
        // Loaded drinks update the summary without animation, and only for today, so loading never
        // bounces the goal icon.
        if (dayRecord.interval.containsNow() && resumed && host.isTutorialShown()) {
            updateSummary(false);
        }
    }

    @Override
    public final void onDaySelected() { }

    @Override
    public final void onTransactionsChanged (ArrayList transactions) {

    }

    @Override
    public final void onDrinkAdded(WaterIntake newDrink) {
        // Each drink add, change or removal refreshes the summary with animation, but only while
        // resumed and after the tutorial.
        if (resumed && host.isTutorialShown()) {
            updateSummary(true);
        }
    }

    @Override
    public final void onDrinkUpdated(WaterIntake oldDrink, WaterIntake newDrink) {
        // Updates that differ only in partner connection, as judged by
        // isSameExceptPartnerConnection for this unit system, do not refresh the summary.
        if (resumed && host.isTutorialShown()
            && !oldDrink.isSameExceptPartnerConnection(newDrink, unitType)) {
            updateSummary(true);
        }
    }

    @Override
    public final void onDrinkChanged(WaterIntake updatedDrink) {
        if (resumed && host.isTutorialShown()) {
            updateSummary(true);
        }
    }

    @Override
    public final void onDrinksCleared() { }

    @Override
    public final void onDataCleared() { }

    @Override
    public final void onTransactionTypeChanged (String transactionType, boolean isClear) {

    }

    @Override
    public final void onDrinkRemoved(WaterIntake removedDrink) {
        if (resumed && host.isTutorialShown()) {
            updateSummary(true);
        }
    }

    @Override
    public final void onSortOrderToggled() {
    }

    /**
     * Static and given the fragment, so the anonymous animation listener can call it; it uses the
     * fragment's resumed flag and context.
     */
    public static void checkAchievements(DayProgressFragment fragment) {
        // Popup checks need a resumed fragment, an initialized AppState and the popup preference
        // enabled; the manual-input counting below runs even when they fail.
        if (fragment.resumed && AppState.isInitialized()) {
            boolean enabled = UserPreferences.getAchievementsPopupEnabledSafely(AppState.getInstance()
                    .session.getFlags());
            if (enabled) {
                int goalMet = UserPreferences.getTotalGoalsReachedForAchievementSafely(AppState.getInstance()
                        .session.getFlags());
                int lastShownGoalMet = UserPreferences.getLastShownGoalsReachedForAchievementSafely(AppState.getInstance()
                        .session.getFlags());
                // A popup is considered only when the reached-goal count has grown past the last
                // one shown, and only if the count equals one of the 39 goal thresholds exactly.
                if (goalMet > lastShownGoalMet) {
                    for (int i = 0; i < 39; i++) {
                        if (goalMet == AchievementNames.goalThresholds[i]) {
                            Context context = fragment.getContext();
                            if (context == null) {
                                break;
                            }

                            // Falls back to new flags when the session has none. The last-shown
                            // count is raised before the dialog opens, so the same threshold does
                            // not pop up twice.
                            UserPreferences flags = AppState.getInstance().session.getFlags();
                            if (null == flags) {
                                flags = new UserPreferences();
                            }

                            // Update the user flag for the last time shown.
                            flags.setLastShownGoalsReachedForAchievement(goalMet);
                            UserData userData = AppState.getUserManager().userData;
                            if (userData != null)
                                userData.setFlags(flags);

                            // Current flags are written to the user's "prf/flg" node, and the
                            // popup is then logged with the achievement id as an event parameter.
                            RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("flg").setValue(AppState.getUserManager().getCurrentFlags());

                            // Track the achievement popup.
                            Analytics.getInstance(fragment.getContext());
                            String achievementId = AchievementNames.idForGoals(goalMet);
                            Bundle bundle = new Bundle();
                            bundle.putString("achievement_id", achievementId);
                            Analytics.setEventParams(context, bundle);
                            Analytics.logEvent("achievement_popup_shown");

                            Intent intent = new Intent(context, AchievementDialogActivity.class);
                            intent.putExtra("achievement_goals", goalMet);
                            fragment.startActivity(intent);
                            // Returns before the pending manual input is read, so after a popup
                            // that value stays set until a later call.
                            return;
                        }
                    }
                }
            }
        }

        // Read and cleared together, so each pending value is counted at most once.
        String toBeShownAchievementId = AppState.getInstance().pendingManualDrinkInput;
        // Clear the pending value.
        AppState.getInstance().pendingManualDrinkInput = null;

        // Count a manual drink input if one is pending.
        if (!TextUtils.isEmpty(toBeShownAchievementId) && fragment.getContext() != null) {
            AppSettings appSettings = AppSettings.getInstance(fragment.getContext());
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences prefs = appSettings.prefs;
            // Reset the daily counter when the last input was on another day.
            if (!new DateTime(prefs.getLong("localManualDrinkInputLastDay", -5364666000000L)).withTimeAtStartOfDay()
                    .isEqual(new DateTime(currentTimeMillis).withTimeAtStartOfDay())) {
                // On a new day, the stored last day becomes now and the day counter is reset to 0
                // in memory and in preferences before it is incremented.
                prefs.edit().putLong("localManualDrinkInputLastDay", currentTimeMillis).apply();
                appSettings.manualDrinkInputTodayCount = 0;
                prefs.edit().putInt("localManualDrinkInputTodayCount", 0).apply();
            }
            // In-memory counters are loaded lazily from preferences, defaulting to 0, then
            // incremented and written back; for example, a stored day count of 2 becomes 3.
            if (appSettings.manualDrinkInputTodayCount == null) {
                appSettings.manualDrinkInputTodayCount = prefs.getInt("localManualDrinkInputTodayCount", 0);
            }
            int todayCount = appSettings.manualDrinkInputTodayCount.intValue() + 1;
            appSettings.manualDrinkInputTodayCount = todayCount;
            prefs.edit().putInt("localManualDrinkInputTodayCount", todayCount).apply();
            if (appSettings.manualDrinkInputCount == null) {
                appSettings.manualDrinkInputCount = prefs.getInt("localManualDrinkInputCount", 0);
            }
            // Total count grows by one on every counted input and is never reset by the day check.
            int totalCount = appSettings.manualDrinkInputCount.intValue() + 1;
            appSettings.manualDrinkInputCount = totalCount;
            prefs.edit().putInt("localManualDrinkInputCount", totalCount).apply();
        }
    }

    @Override
    public final void onRefresh() { }
}
