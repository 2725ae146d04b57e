package dates;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Database keys built from dates. A day key ("2024-01-15", in the default time zone) names the
 * per-day nodes (drnk, drnk-i, trgt, wgt, lfstl, wtr, ...) and sorts in date order. A weekday key
 * ("1-mon" to "7-sun", Joda numbering) names the reminding times under rmdr/tms.
 */
public final class DateFormats {

    /**
     * Joda formatters are immutable and thread-safe, so one shared instance serves every caller.
     */
    private static final DateTimeFormatter DAY_KEY_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * Indexed by dayOfWeek - 1, Monday first as in Joda.
     */
    private static final String[] WEEKDAY_NAMES = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private DateFormats() {
    }

    /**
     * Day key of the calendar day holding the instant; null for no instant.
     */
    public static String dayKey(ReadableInstant day) {
        // Zero-padded fields make string order match date order: "2024-01-15" sorts before
        // "2024-02-01".
        return day == null ? null : DAY_KEY_FORMAT.print(day);
    }

    /** Same as dayKey. */
    public static String format(ReadableInstant day) {
        return dayKey(day);
    }

    /** Same as dayKey. */
    public static String toDayKey(ReadableInstant day) {
        return dayKey(day);
    }

    /** Same as dayKey. */
    public static String toDateKey(ReadableInstant day) {
        return dayKey(day);
    }

    /**
     * Start of the day named by a day key, or null when the key is not a day key.
     */
    public static DateTime parse(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            // A malformed or impossible date such as "2024-02-30" throws and gives null below.
            return DAY_KEY_FORMAT.parseDateTime(key).withTimeAtStartOfDay();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Same as parse. */
    public static DateTime parseDayKey(String key) {
        return parse(key);
    }

    /**
     * Weekday key for a Joda day of week, 1 (Monday) to 7 (Sunday): the number, a '-' and the
     * short English name, e.g. "1-mon". DayReminderTime reads the number back from it.
     */
    public static String formatDayKey(int dayOfWeek) {
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            throw new IllegalArgumentException("day of week must be 1 to 7: " + dayOfWeek);
        }
        // Locale.US keeps the digits ASCII whatever the device language is.
        return String.format(Locale.US, "%d-%s", dayOfWeek, WEEKDAY_NAMES[dayOfWeek - 1]);
    }
}
