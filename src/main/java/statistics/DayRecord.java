package statistics;

import org.joda.time.DateTime;

/**
 * One day of the statistics: its amount and target (from {@link PageStatistic}), how far the
 * target was reached, and where the day lies: before the first day with drinks (skipped), today
 * (partial, still running) or after today (future).
 */
public class DayRecord extends PageStatistic {
    /** The day, at the start of the day. */
    public DateTime date;
    /** A day total is stored for the day. */
    public boolean hasData;
    /** The day lies before the first day with drinks; it takes no part in the sums. */
    public boolean skipped;
    /** The day is today: it is still running. */
    public boolean partial;
    /** The day lies after today. */
    public boolean future;
    /** The day takes part in the sums and averages. */
    public boolean counted;
    /** Percent of the target reached, at most 100. */
    public int cups;
    /** ARGB colour of the level the percent reached. */
    public int level;
    /** The amount reached a target above 0. */
    public boolean targetReached;
}
