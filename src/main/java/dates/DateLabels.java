package dates;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

import achievements.AchievementState;

/**
 * Texts for days, dates, times and durations shown to the user, in the device's language and
 * 12/24-hour setting.
 */
public final class DateLabels {

    private DateLabels() {
    }

    /**
     * The name of a diary day: "Today" or "Yesterday" (the system's words), otherwise weekday and
     * date, with the year only when it is not the current one.
     */
    public static String format(Context context, AchievementState day) {
        return formatDate(context, day.day.getMillis(), true);
    }

    /**
     * A date: with relative set, today and yesterday are named as such; other dates show weekday
     * and date, with the year only when it is not the current one.
     */
    public static String formatDate(Context context, long millis, boolean relative) {
        DateTime date = new DateTime(millis).withTimeAtStartOfDay();
        DateTime today = new DateTime().withTimeAtStartOfDay();
        if (relative) {
            // Whole days from date to today; a future date gives a negative count and gets the
            // full date below.
            int daysAgo = Days.daysBetween(date, today).getDays();
            if (daysAgo == 0 || daysAgo == 1) {
                // A span at day resolution gives the system's own words for today and yesterday.
                return DateUtils.getRelativeTimeSpanString(date.getMillis(), today.getMillis(),
                        DateUtils.DAY_IN_MILLIS).toString();
            }
        }
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        if (date.getYear() == today.getYear()) {
            flags |= DateUtils.FORMAT_NO_YEAR;
        } else {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }

    /** A time of day, "HH:mm" or "h:mm a". */
    public static String formatTime(long millis, boolean is24HourFormat) {
        // A new formatter on each call; the instant is printed in the default time zone, and the
        // AM/PM marker follows the default locale.
        return DateTimeFormat.forPattern(is24HourFormat ? "HH:mm" : "h:mm a").print(millis);
    }

    /** A time of day of a local time, such as a reminding time: "HH:mm" or "h:mm a". */
    public static String formatTime(ReadablePartial time, boolean is24HourFormat) {
        return DateTimeFormat.forPattern(is24HourFormat ? "HH:mm" : "h:mm a").print(time);
    }

    /** A time of day in the device's 12/24-hour setting. */
    public static String formatTime(long millis, Context context) {
        return formatTime(millis, DateFormat.is24HourFormat(context));
    }

    /**
     * A duration such as a reminder interval, in hours and minutes: 5,400,000 ms gives "1 h 30
     * min", 2,700,000 ms "45 min" and 7,200,000 ms "2 h".
     */
    public static String formatInterval(long millis) {
        // A negative duration counts as 0, and seconds are dropped: 5,459,000 ms is 90 min, "1 h
        // 30 min".
        long totalMinutes = Math.max(0L, millis) / 60000L;
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        if (hours == 0L) {
            // Under an hour, 0 included, gives minutes only, such as "0 min".
            return String.format(Locale.getDefault(), "%d min", minutes);
        }
        if (minutes == 0L) {
            return String.format(Locale.getDefault(), "%d h", hours);
        }
        return String.format(Locale.getDefault(), "%d h %d min", hours, minutes);
    }

    /** Same as {@link #formatInterval(long)}. */
    public static String formatDuration(long millis) {
        return formatInterval(millis);
    }

    /** The short name of a weekday, ISO numbering as in Joda-Time (1 Monday to 7 Sunday). */
    public static String dayName(Context context, int dayOfWeek) {
        // Only the weekday of this date is used, so any week works; a value outside 1 to 7 throws.
        return new DateTime().withDayOfWeek(dayOfWeek).dayOfWeek().getAsShortText(Locale.getDefault());
    }

    /** Same as {@link #dayName(Context, int)}. */
    public static String formatDayOfWeek(Context context, int dayOfWeek) {
        return dayName(context, dayOfWeek);
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        // null and "" come back unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Only the first character is upper-cased; the rest stays as given.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
