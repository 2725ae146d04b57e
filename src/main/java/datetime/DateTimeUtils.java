package datetime;

import org.joda.time.DateTime;

/**
 * Small date helpers for reminder windows.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * The same day at the given time of day, e.g. 32,400,000 ms gives 9:00 of that day.
     */
    public static DateTime withMillisOfDay(DateTime day, int millisOfDay) {
        // millisOfDay runs from 0 to 86,399,999; the date and time zone stay those of day.
        return day.withMillisOfDay(millisOfDay);
    }
}
