package statistics;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;

import java.util.Comparator;

/**
 * Several orders in one comparator; kind selects it and what is compared:
 * <ul>
 * <li>0: summaries ({@link RangeSummary}), best first ({@link RangeSummary#compareBest});</li>
 * <li>2: cups by their total amount (amount times use count), largest first;</li>
 * <li>3: cups by use count, smallest first.</li>
 * </ul>
 */
public final class WeekdayComparator implements Comparator<Object> {
    public final int kind;

    public WeekdayComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 0:
                return RangeSummary.compareBest((RangeSummary) o1, (RangeSummary) o2);
            case 2:
                // Passing o2 first sorts the largest total first.
                return Long.compare(totalOf((Cup) o2), totalOf((Cup) o1));
            case 3:
                // Passing o1 first sorts the smallest first, the reverse of MonthComparator's kind
                // 2.
                return Long.compare(Cup.getUseCountSafely((Cup) o1), Cup.getUseCountSafely((Cup) o2));
            default:
                // Kind 1 and every other unlisted value throw.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }

    /** A cup's total amount: its amount times its use count. */
    static long totalOf(Cup cup) {
        // A cup without an amount totals 0 through the fallback. Example: a use count of 4 times
        // an amount of 250 gives 1,000.
        return Cup.getUseCountSafely(cup) * Cup.getAmountOrFallback(cup, 0);
    }
}
