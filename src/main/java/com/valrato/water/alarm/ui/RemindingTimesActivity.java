/*
 * Shows the week's reminding times as groups of weekdays that share the same start and end, and
 * lets the user expand one group to edit its start, its end or which days belong to it. Data comes
 * from the app-wide ReminderSettings2 and is regrouped by groupRemindingTimes each time
 * rebuildList runs, which happens after the initial load, on each reminding-times snapshot and on
 * configuration changes. Edits are not applied to the views directly: a click builds a map of day
 * keys to DayReminderTime through applyTimeRange or by hand, checks it with validateReminders, and
 * writes it to the realtime-database reference. The resulting snapshot then drives the next
 * rebuild. The selection fields (selectedKey, selectedIndex, expandedGroup) outlive each rebuild
 * so that the group being edited stays open and keeps its place in the list.
 */
package com.valrato.water.alarm.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ObjectsCompat;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.components.SquareWidthCheckedTextView;

import app.alarm.PeripheryUpdater;
import app.handlers.AppState;
import app.ui.BaseActivity;
import q3.AuthHelper;
import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayReminderTime;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import dates.DateFormats;
import dates.DateLabels;
import dates.DatePickers;
import reminding.CloseClickListener;
import reminding.CollapseAnimation;
import reminding.ExpandAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDateTime;

/**
 * Child views of each inflated group are used by position: 0 is the collapsed summary, 1 is the
 * expanded details and 2 is the bar holding the expand/collapse icon and the bottom divider.
 */
public class RemindingTimesActivity extends BaseActivity {

    public LinearLayout reminderList;
    public LinearLayout emptyLayout;
    public Button emptyButton;

    /**
     * Range key from formatReminderRange mapped to the days that share that range, in the order
     * groupRemindingTimes produced them; the pickers and day toggles look up the open group here
     * through selectedKey.
     */
    public LinkedHashMap<String, List<DayReminderTime>> groupedTimes;
    /**
     * The group view currently expanded, used so that expanding another group first collapses this
     * one.
     */
    public ViewGroup expandedGroup = null;
    /**
     * Day of week to open on first display, or -1 for none; rebuildList resets it to -1 once it
     * has matched a group.
     */
    public int startupDayOfWeek = -1;
    /**
     * Key of the expanded group; it is set before a remote write so the rebuilt list can find the
     * edited group under its new range.
     */
    public String selectedKey = null;
    /**
     * Position of the expanded group within reminderList, or null when nothing is selected.
     */
    public Integer selectedIndex = null;
    public boolean is24Hour = true;
    public boolean sundayFirst = false;
    /**
     * Set when an animated expand or collapse starts.
     */
    public boolean animating = false;

    public RemindingTimesActivity() {
        super("RemindingTimesActivity");
    }

    /**
     * Groups Monday through Sunday of the current week by their formatted range, so days with
     * identical times share one list; LinkedHashMap keeps the groups in the order of the first
     * weekday that produced each key, Monday first.
     */
    public static LinkedHashMap<String, List<DayReminderTime>> groupRemindingTimes(ReminderSettings2 sp) {
        LinkedHashMap<String, List<DayReminderTime>> remindingTimes = new LinkedHashMap<>();

        // Starting from Monday of this week makes i = 0..6 cover Monday to Sunday regardless of
        // today's weekday.
        DateTime now = new DateTime().withDayOfWeek(DateTimeConstants.MONDAY);
        for (int i = 0; i < 7; i++) {
            DayReminderTime remindingTime = new DayReminderTime(ReminderSettings2.getRemindingTimeOfDaySafely(sp, now.plusDays(i)));
            String key = formatReminderRange(remindingTime);
            // A key seen before means the same start and end, so the day joins that existing group
            // rather than opening a new one.
            if (!remindingTimes.containsKey(key)) {
                List<DayReminderTime> times = new ArrayList<>();
                times.add(remindingTime);
                remindingTimes.put(key, times);
            } else {
                remindingTimes.get(key).add(remindingTime);
            }
        }

        return remindingTimes;
    }

    /**
     * The two extras written here are the keys onCreate reads back from the intent or saved state.
     */
    public static Intent createIntent(Context context, int callerId, int startupDayOfWeek) {
        Intent intent = new Intent(context, RemindingTimesActivity.class).putExtra("remindingtimes.caller", callerId);
        intent.putExtra("remindingtimes.startupdayofweek", startupDayOfWeek);
        return intent;
    }

    /**
     * Simple cancelable message dialog whose only button dismisses it; the validators use it to
     * report rejected edits.
     */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Returns false after showing an alert when the proposed ranges are rejected, and true
     * otherwise; callers only write to the database on true. An empty or null map is treated as a
     * programming error and throws rather than alerting.
     */
    public static boolean validateReminders(Context context, HashMap<String, Object> remindingTimeRanges) {
        if (remindingTimeRanges == null || remindingTimeRanges.isEmpty()) {
            String error = "no opened reminding time.";
            throw new RuntimeException(error);
        }

        // HashMap order decides which entry this is; for maps built by applyTimeRange every entry
        // carries the same range, so any one of them stands for the whole group.
        DayReminderTime tempRT = (DayReminderTime) remindingTimeRanges.entrySet().iterator().next().getValue();

        // a range whose start equals its end is invalid unless both are off
        if (!(DayReminderTime.isEndOff(tempRT) && DayReminderTime.isStartOff(tempRT)) &&
                DayReminderTime.isStartAndEndEqual(tempRT)) {
            showAlert(context,
                    context.getString(R.string.preference_reminder_times_invalid_title),
                    context.getString(R.string.preference_reminder_times_invalid_duration_message));
            return false;
        }

        // Starting eight days back and adding one before each use makes the seven dates run from a
        // week ago to yesterday, for example last Wednesday through Tuesday when today is
        // Wednesday.
        DateTime now = new DateTime().minusDays(8);
        List<DayReminderTime> weeklyTimes = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            now = now.plusDays(1);
            DayReminderTime dailySchedule = (DayReminderTime) remindingTimeRanges.get(DateFormats.formatDayKey(now.getDayOfWeek()));
            // weeklyTimes index i lines up with the date used for it in the overlap loop below,
            // which starts from the same offset.
            weeklyTimes.add(dailySchedule != null ? dailySchedule : ReminderSettings2.getRemindingTimeOfDaySafely(AppState.getInstance().getReminderSettings2(), now)); // stored values for unchanged days
        }

        // a day's range must not overlap the range of the previous or the next day
        DateTime startOfTheWeek = new DateTime().minusDays(8);
        // Each day's range is compared against its neighbours as real date-times, so a range
        // ending after midnight is checked against the next day's start.
        for (int i = 0; i < 7; i++) {
            startOfTheWeek = startOfTheWeek.plusDays(1);

            DayReminderTime currentRT = weeklyTimes.get(i);
            DateTime start = DayReminderTime.getStartTimeOfDaySafely(currentRT, startOfTheWeek);
            DateTime end = DayReminderTime.getEndTimeOfDaySafely(currentRT, startOfTheWeek);

            // Index 0's previous day wraps to index 6, which is the same weekday as the date one
            // day before index 0. For example, Monday 22:00 to Tuesday 02:00 followed by a Tuesday
            // start of 01:00 fails here, because 02:00 is after 01:00.
            DateTime previousEnd = DayReminderTime.getEndTimeOfDaySafely(weeklyTimes.get(i == 0 ? 6 : i - 1), startOfTheWeek.minusDays(1));
            DateTime nextStart = DayReminderTime.getStartTimeOfDaySafely(weeklyTimes.get(i == 6 ? 0 : i + 1), startOfTheWeek.plusDays(1));

            // A null start or end skips that comparison.
            if (previousEnd != null && start != null && previousEnd.isAfter(start)) {
                showAlert(context,
                        context.getString(R.string.preference_reminder_times_invalid_title),
                        context.getString(R.string.preference_reminder_times_invalid_message));
                return false;
            }
            if (nextStart != null && end != null && nextStart.isBefore(end)) {
                showAlert(context,
                        context.getString(R.string.preference_reminder_times_invalid_title),
                        context.getString(R.string.preference_reminder_times_invalid_message));
                return false;
            }
        }

        return true;
    }

    /**
     * Same as validateReminders, taking the activity as its context.
     */
    public static boolean checkValid(RemindingTimesActivity activity, HashMap reminders) {
        return validateReminders(activity, reminders);
    }

    /** Same as {@link #validateReminders}, for callers outside this screen. */
    public static boolean validateTimes(Context context, HashMap<String, Object> remindingTimeRanges) {
        return validateReminders(context, remindingTimeRanges);
    }

    /** Same as {@link #groupRemindingTimes}. */
    public static LinkedHashMap<String, List<DayReminderTime>> getTimesByKey(ReminderSettings2 settings) {
        return groupRemindingTimes(settings);
    }

    /** Same as {@link #formatReminderRange}: the key of the group a day's times fall into. */
    public static String getKey(DayReminderTime rt) {
        return formatReminderRange(rt);
    }

    /** Same as {@link #applyTimeRange}. */
    public static HashMap<String, Object> buildTimesUpdate(List<DayReminderTime> remindingTimes, int startMillisOfDay, int endMillisOfDay) {
        return applyTimeRange(remindingTimes, startMillisOfDay, endMillisOfDay);
    }

    /**
     * Builds a grouping key as unpadded hour:minute pairs. For example, 34200000 ms gives hour 9
     * and minute 570 - 540 = 30, and 75900000 ms gives 21:5, so the pair becomes "9:30-21:5". The
     * value -99 truncates to 0 for both hour and minute, giving "0:0-0:0".
     */
    public static String formatRange(int aStartMillisOfDay, int aEndMillisOfDay) {
        int startHour = (int) (aStartMillisOfDay / 3600000f);
        int startMinute = (int) (aStartMillisOfDay / 60000f - startHour * 60);

        int endHour = (int) (aEndMillisOfDay / 3600000f);
        int endMinute = (int) (aEndMillisOfDay / 60000f - endHour * 60);

        return startHour + ":" + startMinute + "-" + endHour + ":" + endMinute;
    }

    public static String formatReminderRange(DayReminderTime rt) {
        return formatRange(DayReminderTime.getStartMillisOfDayOrDefault(rt), DayReminderTime.getEndMillisOfDayOrDefault(rt));
    }

    /**
     * Gives every day of one group the same new start and end, keyed by that day's database key,
     * so the map can be passed straight to updateChildren and changes only those days.
     */
    public static HashMap<String, Object> applyTimeRange(List<DayReminderTime> remindingTimes, int startMillisOfDay, int endMillisOfDay) {
        HashMap<String, Object> timeRanges = new HashMap<>();
        for (DayReminderTime w : remindingTimes) {
            DayReminderTime tempRT = new DayReminderTime(w.getDayOfWeek(),
                    startMillisOfDay,
                    endMillisOfDay);

            timeRanges.put(DateFormats.formatDayKey(tempRT.getDayOfWeek()), tempRT);
        }

        return timeRanges;
    }

    /**
     * Besides rebuilding, this asks PeripheryUpdater to reschedule the drink reminder and data
     * updates and to refresh widgets and the persistent notification. It also marks the result OK
     * so the caller can tell the settings changed.
     */
    @Override
    public void onSnapshot(DataSnapshot remEvent) {
        // reschedule everything and refresh the list when the reminding times changed. The
        // session reports prf as a whole (key "prf", with rmdr inside); rmdr alone has key "rmdr".
        if (remEvent == null || !(ObjectsCompat.equals(remEvent.getKey(), "rmdr")
                || ObjectsCompat.equals(remEvent.getKey(), "prf"))) {
            return;
        }

        // Each flag names one follow-up job for PeripheryUpdater to run.
        Bundle params = new Bundle();
        params.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        params.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true);
        params.putBoolean("UPDATE_ALL_WIDGETS", true);
        params.putBoolean("UPDATE_PERMA_NOTIFICATION", true);

        PeripheryUpdater request = new PeripheryUpdater(params);
        request.start(RemindingTimesActivity.this, screenName, () -> { });

        setResult(Activity.RESULT_OK);

        rebuildList();
    }

    /**
     * Collapsing the selected group clears the whole selection. The non-animated branch switches
     * views and icon state immediately and is the one rebuildList uses.
     */
    public final void collapseGroup(final ViewGroup group, boolean animated) {
        String key = (String) group.getTag();
        if (selectedKey != null && key.equals(selectedKey)) {
            selectedKey = null;
            expandedGroup = null;
            selectedIndex = null;
        }

        if (animated) {
            animating = true;
            group.setClickable(false);

            final View detailsTitle = group.getChildAt(0);
            final View details = group.getChildAt(1);
            // The icon sits in child 2, the bottom bar, which stays visible in both states.
            final ImageView bottomIcons = (ImageView) group.getChildAt(2).findViewById(R.id.expand_collapse_icon);

            // Measures the summary so its height is known before it is shown, since it may be GONE
            // while the group is expanded.
            detailsTitle.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int start = details.getMeasuredHeight();
            int end = details.getMeasuredHeight() - detailsTitle.getMeasuredHeight();

            final int normalizedStart = start;
            final int normalizedEnd = end;

            Animation a = new CollapseAnimation(
                    this,
                    group,
                    detailsTitle,
                    details,
                    normalizedStart,
                    normalizedEnd,
                    bottomIcons);

            // Duration scales with the distance in dp, one millisecond per dp; for example, 300 px
            // at density 2 gives 150 ms.
            a.setDuration((int) (end / details.getContext().getResources().getDisplayMetrics().density));
            detailsTitle.setAlpha(0);
            detailsTitle.setVisibility(View.VISIBLE);
            detailsTitle.startAnimation(a);
        } else {
            group.setClickable(true);
            group.getChildAt(2).findViewById(R.id.expand_collapse_icon).setRotation(90);
            // The divider under a group is shown only when there is more than one group to
            // separate.
            group.getChildAt(2).findViewById(R.id.bottom_divider).setVisibility(groupedTimes.size() > 1 ? View.VISIBLE : View.GONE);
            group.getChildAt(0).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            group.getChildAt(0).setVisibility(View.VISIBLE);
            group.getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * Expanding a group with a different key first collapses the open one, so at most one group is
     * expanded through this method. The group must already be attached, because its position is
     * read from its parent.
     */
    public final void expandGroup(final ViewGroup group, boolean animated) {
        String key = (String) group.getTag();
        if (!key.equals(selectedKey) && expandedGroup != null) {
            collapseGroup(expandedGroup, animated);
        }
        expandedGroup = group;
        selectedKey = key;
        selectedIndex = ((ViewGroup) group.getParent()).indexOfChild(group);

        if (animated) {
            animating = true;
            group.setClickable(false);
            final View header = group.getChildAt(0);
            final View details = group.getChildAt(1);

            final View bottomIcons = group.getChildAt(2).findViewById(R.id.expand_collapse_icon);

            // Details may be GONE at this point, so they are measured explicitly to get their full
            // height for the animation.
            details.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int collapsed = header.getMeasuredHeight();
            int expanded = details.getMeasuredHeight();

            Animation a = new ExpandAnimation(
                    this,
                    group,
                    details,
                    header,
                    collapsed,
                    expanded - collapsed,
                    bottomIcons);

            // Same dp-to-millisecond scaling as collapse, applied to the height gained.
            a.setDuration((int) ((expanded - collapsed) / details.getContext().getResources().getDisplayMetrics().density));
            details.setAlpha(0);
            details.setVisibility(View.VISIBLE);
            details.startAnimation(a);
        } else {
            group.setClickable(true);
            group.getChildAt(2).findViewById(R.id.expand_collapse_icon).setRotation(-90);
            group.getChildAt(2).findViewById(R.id.bottom_divider).setVisibility(groupedTimes.size() > 1 ? View.VISIBLE : View.GONE);
            group.getChildAt(0).setVisibility(View.GONE);
            group.getChildAt(1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            group.getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-creates every group view from the current settings, so views from an earlier rebuild are
     * discarded and their listeners reattached.
     */
    public final void rebuildList() {
        groupedTimes = groupRemindingTimes(AppState.getInstance().getReminderSettings2());
        // A single group whose key is the off key means every day of the week is off, so the empty
        // screen with its add button replaces the list.
        if (groupedTimes.size() == 1 && groupedTimes.containsKey(formatRange(-99, -99))) {
            for (int i = 0; i < reminderList.getChildCount(); i++) {
                // Collapsing each old view first clears the selection if it pointed at one of
                // them.
                collapseGroup((ViewGroup) reminderList.getChildAt(i), false);
            }
            reminderList.removeAllViews();
            reminderList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            return;
        }

        // Kept aside because expandGroup below overwrites selectedIndex with the group's new
        // position.
        Integer tempSelectedIndex = selectedIndex;

        reminderList.removeAllViews();

        for (Map.Entry<String, List<DayReminderTime>> remindingDetails : groupedTimes.entrySet()) {
            ViewGroup child = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_reminding_time, reminderList, false);
            // Added before any expand call, since expandGroup reads the view's index from its
            // parent.
            reminderList.addView(child);

            String rangeKey = remindingDetails.getKey();
            List<DayReminderTime> daysOfWeek = remindingDetails.getValue();

            child.setTag(rangeKey);

            // Every day in a group shares the same range, so the first one supplies the times,
            // flags and duration shown for the group.
            DayReminderTime tempReminderTime = remindingDetails.getValue().get(0);
            int startMillisOfDay = DayReminderTime.getStartMillisOfDayOrDefault(tempReminderTime);
            int endMillisOfDay = DayReminderTime.getEndMillisOfDayOrDefault(tempReminderTime);
            boolean startOff = DayReminderTime.isStartOff(tempReminderTime);
            boolean endOff = DayReminderTime.isEndOff(tempReminderTime);
            // An end of exactly 0 ms (midnight) is excluded, so a range ending at midnight gets no
            // "+1" marker.
            boolean endInTheNextDay = DayReminderTime.isEndInNextDay(tempReminderTime) && endMillisOfDay != 0;
            int durationMillis = DayReminderTime.getDurationMillis(tempReminderTime);
            boolean off = DayReminderTime.isOff(tempReminderTime);
            boolean singleDayEntry = groupedTimes.size() == 1;

            // With a single group there is nothing to switch between, so the group ignores taps
            // and stays expanded.
            if (singleDayEntry) {
                child.setClickable(false);
            } else {
                child.setClickable(true);
                child.setOnClickListener(new CloseClickListener(this));
            }

            // === MAIN DETAILS (COLLAPSED STATE) ===
            ViewGroup detailsTitle = (ViewGroup) child.getChildAt(0);
            if (off) {
                ((TextView) detailsTitle.findViewById(R.id.title)).setText(getString(R.string.widget_reminder_off_description));
            } else {
                ((TextView) detailsTitle.findViewById(R.id.title)).setText(
                        DateLabels.formatTime(new LocalDateTime().withMillisOfDay(startMillisOfDay), is24Hour)
                                + " - " + DateLabels.formatTime(new LocalDateTime().withMillisOfDay(endMillisOfDay), is24Hour) + (endInTheNextDay ? " +1" : "")
                                + " (" + DateLabels.formatDuration(durationMillis) + ")");
            }
            StringBuilder weekdays = new StringBuilder();
            for (int i = 0; i < daysOfWeek.size(); i++) {
                weekdays.append(DateLabels.formatDayOfWeek(this, daysOfWeek.get(i).getDayOfWeek()));
                if (i < daysOfWeek.size() - 1) {
                    weekdays.append(", ");
                }
            }
            ((TextView) detailsTitle.findViewById(R.id.weekdays)).setText(weekdays.toString());

            // === DETAILS (EXPANDED STATE) ===

            ViewGroup details = (ViewGroup) child.getChildAt(1);

            View topLayout = child.findViewById(R.id.shared_layout);
            if (singleDayEntry) {
                // INVISIBLE rather than GONE keeps the layout's space while hiding it.
                topLayout.setVisibility(View.INVISIBLE);
            } else {
                topLayout.setVisibility(View.VISIBLE);
            }

            TextView timePickerFrom = (TextView) details.findViewById(R.id.from_picker);
            timePickerFrom.setText(startOff ? "--" : DateLabels.formatTime(new LocalDateTime().withMillisOfDay(startMillisOfDay), is24Hour));
            // The current millis are stored on the picker views so the click handler can open the
            // time dialog at this value.
            timePickerFrom.setTag(startMillisOfDay);
            timePickerFrom.setOnClickListener(clickListener);

            TextView timePickerTo = (TextView) details.findViewById(R.id.to_picker);
            timePickerTo.setText(endOff ? "--" : DateLabels.formatTime(new LocalDateTime().withMillisOfDay(endMillisOfDay), is24Hour));
            timePickerTo.setTag(endMillisOfDay);
            timePickerTo.setOnClickListener(clickListener);

            ((TextView) details.findViewById(R.id.duration)).setText(off ? getString(R.string.widget_reminder_off_description) : DateLabels.formatDuration(durationMillis));

            TextView tomorrowPlus = (TextView) child.findViewById(R.id.to_picker_plus_one_day);
            tomorrowPlus.setVisibility(endInTheNextDay ? View.VISIBLE : View.INVISIBLE);

            ViewGroup weekFrame = (ViewGroup) details.findViewById(R.id.weekdays_layout);

            // The seven toggles run Monday to Sunday, or Sunday to Saturday when the locale starts
            // on Sunday. For example, with sundayFirst, position 0 is Monday minus one day, which
            // is Sunday (7).
            DateTime weekBegin_date = new DateTime().withDayOfWeek(DateTimeConstants.MONDAY);
            for (int i = 0; i < 7; i++) {
                DateTime dow = weekBegin_date.plusDays(i);
                if (sundayFirst) {
                    dow = dow.minusDays(1);
                }
                int dayOfWeek = dow.getDayOfWeek();

                SquareWidthCheckedTextView check = (SquareWidthCheckedTextView) (((ViewGroup) weekFrame.getChildAt(i)).getChildAt(0));
                check.setText(DateLabels.formatDayOfWeek(this, dayOfWeek).toUpperCase());
                // The tag is the position in the row, not the weekday number; the click handler
                // converts it back using the same sundayFirst rule.
                check.setTag(i);
                int j = 0;
                boolean found = false;
                // Linear search for this weekday among the group's days; a match checks the
                // toggle.
                while (j < daysOfWeek.size() && !found) {
                    found = daysOfWeek.get(j).getDayOfWeek() == dayOfWeek;
                    j++;
                }
                check.setChecked(found);
                check.setOnClickListener(clickListener);
            }

            if (startupDayOfWeek != -1) {
                for (DayReminderTime rt : remindingDetails.getValue()) {
                    if (rt.getDayOfWeek() == startupDayOfWeek) {
                        // startupDayOfWeek is processed. Now reset it to avoid duplicate processing later.
                        startupDayOfWeek = -1;
                        // Selecting the group that contains the startup day makes the expand step
                        // below open it.
                        selectedKey = formatReminderRange(rt);
                        break;
                    }
                }
            }

            // Expand the only group or the selected one, collapse all others.
            if (groupedTimes.entrySet().size() == 1) {
                expandGroup(child, false);
            } else {
                if (selectedKey != null && selectedKey.equals(remindingDetails.getKey())) {
                    expandGroup(child, false);
                } else {
                    collapseGroup(child, false);
                }
            }
        }

        // An edit can change a group's key and thus its position. This moves the selected group
        // back to where it was, capped at the last index. For example, if it was third and now
        // regroups first, it is taken out of position 0 and reinserted at 2.
        if (tempSelectedIndex != null) {
            Integer newIndex = Math.min(reminderList.getChildCount() - 1, tempSelectedIndex);
            if (!ObjectsCompat.equals(newIndex, selectedIndex)) {
                View groupToMove = reminderList.getChildAt(selectedIndex);
                if (groupToMove != null) {
                    reminderList.removeViewAt(selectedIndex);
                    reminderList.addView(groupToMove, newIndex);
                    selectedIndex = newIndex;
                }
            }
        }

        reminderList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilding re-inflates the groups for the new configuration and re-applies the expanded
        // state.
        rebuildList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locales whose calendar starts on Sunday reorder the weekday toggles; the clickListener
        // relies on the same flag to map a toggle back to its day.
        sundayFirst = Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY;

        Context context = this;
        // Follows the system 12/24-hour setting for every time shown and for the picker dialogs.
        is24Hour = DateFormat.is24HourFormat(context);

        setContentView(R.layout.activity_reminding_times);

        reminderList = (LinearLayout) findViewById(R.id.list);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyButton = (Button) findViewById(R.id.empty_reminding_times_button);

        // add the toolbar to activity
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // add up button to toolbar to navigate home
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(this.getString(R.string.preference_root_reminding_times_title));
        }
        // Saved state takes priority over the launching intent's extras; without either, the
        // startup day stays at none.
        Intent intentPre = getIntent();
        Bundle savedInstanceStatePre;
        if (savedInstanceState != null) {
            savedInstanceStatePre = savedInstanceState;
        } else {
            if (intentPre != null) {
                if (intentPre.getExtras() != null) {
                    savedInstanceStatePre = intentPre.getExtras();
                } else {
                    savedInstanceStatePre = null;
                }
            } else {
                savedInstanceStatePre = null;
            }
        }
        // read the extras from the saved state or from the starting intent.
        if (savedInstanceStatePre == null) {
            /* use default values */
            startupDayOfWeek = -1;
        } else {
            savedInstanceStatePre.getInt("remindingtimes.caller", -1);
            startupDayOfWeek = savedInstanceStatePre.getInt("remindingtimes.startupdayofweek", -1);
        }

        // The list is not built here; rebuildList runs once onDataLoaded or onSnapshot reports
        // data.
        initDataLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onDataLoaded() {

        // The empty-screen button is wired only after data has loaded, since its handler writes
        // over the stored reminding times.
        emptyButton.setOnClickListener(clickListener);

        rebuildList();
    }

    @Override
    public void onDataLoadFailed() {

    }


    /**
     * Shared by the empty button, both time pickers and every weekday toggle, dispatched by view
     * id or type. Handlers only write to the database and never touch views; the list changes when
     * the write comes back through onSnapshot.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == null) {
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.empty_reminding_times_button) {
                // setValue replaces the whole reminding-times node with the defaults.
                AuthHelper.getRemindingTimesRef().setValue(ReminderSettings2.buildDefaultRemindingTimes());
            } else if (viewId == R.id.from_picker) {
                // The tag holds the start millis set by rebuildList; -99 marks an off start, which
                // opens the picker at 9:00. Otherwise, for example, 34200000 gives hour 9 and
                // minute 30.
                int millisOfDay = (int) v.getTag();
                int initialHour = 9, initialMinute = 0;
                if (millisOfDay != -99) {
                    initialHour = (int) (millisOfDay / 3600000f);
                    initialMinute = (int) (millisOfDay / 60000f - initialHour * 60);
                }

                DatePickers.createTimePickerDialog(RemindingTimesActivity.this, initialHour, initialMinute, is24Hour, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
                        // The group is looked up again when the time is set, because the list may
                        // have been rebuilt while the dialog was open.
                        List<DayReminderTime> remindingDays = groupedTimes.get(selectedKey);
                        if (remindingDays == null) {
                            return;
                        }

                        // The new start is minutes and hours in milliseconds, for example 7:45
                        // gives 2700000 + 25200000 = 27900000, while the group keeps its current
                        // end.
                        HashMap<String, Object> timeRanges = applyTimeRange(remindingDays,
                                minute * 60 /* minute */ * 1000 /* millis */ +
                                        hourOfDay * 60 /* hour */ * 60 /* minute */ * 1000 /* millis */,
                                DayReminderTime.getEndMillisOfDayOrDefault(remindingDays.get(0)));

                        if (!checkValid(RemindingTimesActivity.this, timeRanges)) {
                            return;
                        }

                        // always pick the first available one since all are bundled together.
                        selectedKey = formatReminderRange((DayReminderTime) timeRanges.entrySet().iterator().next().getValue());
                        // updateChildren writes only the group's days, leaving the other weekdays
                        // untouched.
                        AuthHelper.getRemindingTimesRef().updateChildren(timeRanges);
                    }
                }).show();

            } else if (viewId == R.id.to_picker) {
                int millisOfDay = (int) v.getTag();
                // An off end opens the picker at 21:00; otherwise the stored end is split into
                // hour and minute as for the start.
                int initialHour = 21, initialMinute = 0;
                if (millisOfDay != -99) {
                    initialHour = (int) (millisOfDay / 3600000f);
                    initialMinute = (int) (millisOfDay / 60000f - initialHour * 60);
                }

                DatePickers.createTimePickerDialog(RemindingTimesActivity.this, initialHour, initialMinute, is24Hour, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
                        // Returns early if the open group's key is no longer in the regrouped map.
                        if (!groupedTimes.containsKey(selectedKey)) {
                            return;
                        }

                        List<DayReminderTime> remindingDays = groupedTimes.get(selectedKey);

                        // Keeps the group's start and sets the chosen end, in milliseconds of the
                        // day.
                        HashMap<String, Object> timeRanges = applyTimeRange(remindingDays,
                                DayReminderTime.getStartMillisOfDayOrDefault(remindingDays.get(0)),
                                minute * 60 /* minute */ * 1000 /* millis */ +
                                        hourOfDay * 60 /* hour */ * 60 /* minute */ * 1000 /* millis */);

                        if (!checkValid(RemindingTimesActivity.this, timeRanges)) {
                            return;
                        }

                        // always pick the first available one since all are bundled together.
                        selectedKey = formatReminderRange((DayReminderTime) timeRanges.entrySet().iterator().next().getValue());
                        AuthHelper.getRemindingTimesRef().updateChildren(timeRanges);
                    }
                }).show();

            } else if (v instanceof SquareWidthCheckedTextView && v.getTag() != null) {
                // index of the day within the weekday row.
                int dayIndex = (int) v.getTag();
                // Converts the row position to an ISO weekday: position 0 is Monday (1), or with
                // sundayFirst it moves back one day, so position 3 becomes Thursday minus one,
                // Wednesday (3).
                int normalizedDayNumber = dayIndex + DateTimeConstants.MONDAY;

                int dayOfWeek;
                if (sundayFirst) {
                    dayOfWeek = new DateTime().withDayOfWeek(normalizedDayNumber).minusDays(1).getDayOfWeek();
                } else {
                    dayOfWeek = normalizedDayNumber;
                }
                // When isChecked is true the day is written as off (-99, -99); otherwise it takes
                // the open group's range.
                boolean checked = ((SquareWidthCheckedTextView) v).isChecked();

                List<DayReminderTime> remindingTimes = groupedTimes.get(selectedKey);

                if (remindingTimes == null) {
                    return;
                }

                DayReminderTime tempRT = remindingTimes.get(0);

                HashMap<String, Object> timeRanges = new HashMap<>();
                // Builds the whole week from stored values with only the toggled day changed, so
                // validation sees the same week that will result after the write.
                DateTime now = new DateTime().withDayOfWeek(DateTimeConstants.MONDAY);
                for (int i = 0; i < 7; i++) {
                    DayReminderTime sd = new DayReminderTime(ReminderSettings2.getRemindingTimeOfDaySafely(AppState.getInstance().getReminderSettings2(), now.plusDays(i)));
                    if (sd.getDayOfWeek() == dayOfWeek) {
                        if (checked) {
                            sd.setStartMillisOfDay(-99);
                            sd.setEndMillisOfDay(-99);
                        } else {
                            sd.setStartMillisOfDay(tempRT.getStartMillisOfDay());
                            sd.setEndMillisOfDay(tempRT.getEndMillisOfDay());
                        }
                    }
                    timeRanges.put(DateFormats.formatDayKey(sd.getDayOfWeek()), sd);
                }

                if (!checkValid(RemindingTimesActivity.this, timeRanges)) {
                    return;
                }

                // The write goes ahead except when the toggle reports checked and the open group
                // is itself off; that case shows the day-of-week alert instead. Only the one day's
                // child is written.
                if (!checked || !DayReminderTime.isOff(tempRT)) {
                    if (checked) {
                        AuthHelper.getRemindingTimesRef(AuthHelper.getUid()).child(DateFormats.formatDayKey(dayOfWeek))
                                .setValue(new DayReminderTime(dayOfWeek, -99, -99));
                    } else {
                        AuthHelper.getRemindingTimesRef(AuthHelper.getUid()).child(DateFormats.formatDayKey(dayOfWeek))
                                .setValue(new DayReminderTime(dayOfWeek, tempRT.getStartMillisOfDay(), tempRT.getEndMillisOfDay()));
                    }
                } else {
                    showAlert(RemindingTimesActivity.this,
                            getString(R.string.preference_reminder_times_invalid_title),
                            getString(R.string.preference_reminder_times_invalid_day_of_week_message));
                }
            }
        }
    };
}
