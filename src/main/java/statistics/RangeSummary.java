package statistics;

/**
 * Sums over a range of days: how many days it has, how many were counted, the totals and maxima
 * of amount, target and percent, and after {@link #calculate()} the averages over the counted
 * days.
 */
public class RangeSummary {
    /** The target the range starts from (nl). */
    public long baseTarget;
    /** Days in the range. */
    public int size;
    /** Days counted. */
    public int activeDays;
    public long totalAmount;
    public long maxAmount;
    public long totalTarget;
    public long maxTarget;
    /** Sum of the counted days' percents (each at most 100). */
    public int totalCups;
    public int maxCups;
    /** Average amount of a counted day (nl); set by calculate(). */
    public long average;
    /** Average target of a counted day (nl); set by calculate(). */
    public long averageTarget;
    /** Average percent of a counted day; set by calculate(). */
    public int averagePercent;

    public RangeSummary(long baseTarget, int size) {
        this.baseTarget = baseTarget;
        this.size = size;
    }

    /** Works the averages out from the totals; a range without counted days averages 0. */
    public void calculate() {
        // This also keeps the divisions below from dividing by zero.
        if (activeDays <= 0) {
            average = 0L;
            averageTarget = 0L;
            averagePercent = 0;
            return;
        }
        // Integer division truncates: a totalCups of 250 over 3 days averages 83, not 83.3.
        average = totalAmount / activeDays;
        averageTarget = totalTarget / activeDays;
        averagePercent = totalCups / activeDays;
    }

    /** Best first: the higher average percent, then the higher average amount. */
    public static int compareBest(RangeSummary a, RangeSummary b) {
        if (a.averagePercent != b.averagePercent) {
            // The higher percent returns -1, so it sorts first.
            return a.averagePercent > b.averagePercent ? -1 : 1;
        }
        // Passing b first puts the larger average first; equal percents and equal averages compare
        // 0.
        return Long.compare(b.average, a.average);
    }
}
