package statistics;

/** The sums of one day of the week over a range of days. */
public class WeekdaySummary extends RangeSummary {

    /**
     * Passes both arguments to RangeSummary unchanged.
     */
    public WeekdaySummary(long baseTarget, int size) {
        super(baseTarget, size);
    }
}
