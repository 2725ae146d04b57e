package achievements;

import com.valrato.water.alarm.data.realtimedatabase.entities.DayReminderTime;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;

import org.joda.time.DateTime;

import app.handlers.AppSession;

/**
 * Finds diary days ({@link AchievementState}). The reminder settings give each weekday's reminder
 * window; a window that ends after midnight stretches its day to that end. Null settings give
 * the default windows, which end before midnight, so days are plain calendar days.
 */
public final class WeightQueries {

    private WeightQueries() {
    }

    /** The day of a calendar date; the time of day is not looked at. */
    public static AchievementState forDate(ReminderSettings2 settings, DateTime date) {
        DateTime day = date.withTimeAtStartOfDay();
        DateTime nextDay = day.plusDays(1);
        // Each day ends exactly where the next begins, so consecutive days cover time with no gap
        // and no overlap.
        return new AchievementState(day, dayStart(settings, day), dayStart(settings, nextDay));
    }

    /**
     * The day a time belongs to. A time at the very start of a calendar day names that day;
     * another time before the day's start (within the previous day's late reminder window)
     * belongs to the previous day.
     */
    public static AchievementState forDay(ReminderSettings2 settings, DateTime time) {
        DateTime day = time.withTimeAtStartOfDay();
        // Exact midnight always names that calendar day, even when the day's span starts later.
        // Example: the 4th's window ends at 02:00 on the 5th, so 01:30 on the 5th lies before the
        // 5th's start and belongs to the 4th; 02:00 belongs to the 5th.
        if (time.getMillis() != day.getMillis() && time.isBefore(dayStart(settings, day))) {
            day = day.minusDays(1);
        }
        return forDate(settings, day);
    }

    /** Same as {@link #forDay(ReminderSettings2, DateTime)}. */
    public static AchievementState forInstant(ReminderSettings2 settings, DateTime time) {
        return forDay(settings, time);
    }

    /** Same as {@link #forDay(ReminderSettings2, DateTime)}. */
    public static AchievementState stateAt(ReminderSettings2 settings, DateTime time) {
        return forDay(settings, time);
    }

    /** Same as {@link #forDay(ReminderSettings2, DateTime)}. */
    public static AchievementState query(ReminderSettings2 settings, DateTime time) {
        return forDay(settings, time);
    }

    /** Same as {@link #forDay(ReminderSettings2, DateTime)}; called with the current time. */
    public static AchievementState forToday(ReminderSettings2 settings, DateTime now) {
        return forDay(settings, now);
    }

    /** Today: the day the current time belongs to. */
    public static AchievementState forToday(ReminderSettings2 settings) {
        return forDay(settings, new DateTime());
    }

    /** Same as {@link #forToday(ReminderSettings2)}. */
    public static AchievementState forNow(ReminderSettings2 settings) {
        return forToday(settings);
    }

    /** Same as {@link #forToday(ReminderSettings2)}; the day a new log entry goes to. */
    public static AchievementState forLog(ReminderSettings2 settings) {
        return forToday(settings);
    }

    /** Same as {@link #forToday(ReminderSettings2)}. */
    public static AchievementState getState(ReminderSettings2 settings) {
        return forToday(settings);
    }

    /**
     * The day of a diary pager position: {@link AppSession#TODAY_POSITION} (1999) is today and
     * each position below it one day earlier.
     */
    public static AchievementState forPosition(ReminderSettings2 settings, int position) {
        // Today's diary day, not the calendar date: at 01:00 inside a late window this is the
        // previous date.
        DateTime today = forToday(settings).day;
        // Example: today 10 March and position 1997 give 8 March; a position above 1999 gives a
        // later day.
        return forDate(settings, today.minusDays(AppSession.TODAY_POSITION - position));
    }

    /** Same as {@link #forPosition(ReminderSettings2, int)}. */
    public static AchievementState ofPosition(ReminderSettings2 settings, int position) {
        return forPosition(settings, position);
    }

    /**
     * Where the calendar day's span starts: at midnight, or at the end of the previous day's
     * reminder window when that window runs past midnight.
     */
    private static DateTime dayStart(ReminderSettings2 settings, DateTime day) {
        DateTime previousDay = day.minusDays(1);
        // Only the previous day's window can run into this day.
        DayReminderTime previous = ReminderSettings2.getRemindingTimeOfDaySafely(settings, previousDay);
        // An off day's window never stretches the next day, whatever its times say.
        if (!DayReminderTime.isOff(previous) && DayReminderTime.isEndInNextDay(previous)) {
            DateTime end = DayReminderTime.getEndTimeOfDaySafely(previous, previousDay);
            // A missing end, or one at or before midnight, leaves the span starting at midnight.
            if (end != null && end.isAfter(day)) {
                return end;
            }
        }
        return day;
    }
}
