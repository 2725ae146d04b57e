package dates;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Counts calendar days between two times, in the default time zone.
 */
public final class DayCounter {

    private DayCounter() {
    }

    /**
     * The number of days from the day of the first time to the day of the second, counting both
     * (so 1 for two times of the same day); negative when the second day comes first.
     */
    public static int daysBetween(long startMillis, long endMillis) {
        int days = Days.daysBetween(new LocalDate(startMillis), new LocalDate(endMillis)).getDays();
        // Both ends count: the same day gives 1 and the next day 2, while one day back gives -2. 0
        // is never returned.
        return days >= 0 ? days + 1 : days - 1;
    }
}
