package statistics;

/**
 * One value of a statistic page: the amount drunk and the target, in nanolitres on the unit
 * system's grid. A day is a {@link DayRecord}; a month is a plain PageStatistic holding the daily
 * averages of its counted days.
 */
public class PageStatistic {
    /** Amount drunk (nl). */
    public long amount;
    /** Target (nl). */
    public long target;

    /**
     * Leaves both values 0.
     */
    public PageStatistic() {
    }

    /**
     * Nanolitres need a long: 3 litres are 3,000,000,000 nl, beyond int's 2,147,483,647.
     */
    public PageStatistic(long amount, long target) {
        this.amount = amount;
        this.target = target;
    }
}
