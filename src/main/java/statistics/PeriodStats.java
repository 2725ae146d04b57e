package statistics;

/**
 * The dashboard's statistics of a period of days: the sums over all of it, the days one by one
 * (oldest first), this week and the week before, the days of the week, further summaries, and the
 * current and longest run of days that reached their target.
 */
public class PeriodStats extends RangeSummary {
    public DayRecord[] days;
    public RangeSummary thisWeek;
    public RangeSummary lastWeek;
    public WeekdaySummary[] weekdays;
    public RangeSummary[] months;
    /** Days in a row, up to the newest, that reached their target. */
    public int streak;
    /** The longest such run. */
    public int maxStreak;

    /**
     * size is the number of days in the period. The arrays and the week summaries stay null until
     * they are filled.
     */
    public PeriodStats(long baseTarget, int size) {
        super(baseTarget, size);
    }
}
