package statistics;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;

import java.util.Comparator;

/**
 * Several orders in one comparator; kind selects it and what is compared:
 * <ul>
 * <li>0: summaries ({@link RangeSummary}), best first ({@link RangeSummary#compareBest});</li>
 * <li>2: cups by use count, largest first.</li>
 * </ul>
 */
public final class MonthComparator implements Comparator<Object> {
    public final int kind;

    public MonthComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 0:
                // Both objects must be RangeSummary, or the cast throws.
                return RangeSummary.compareBest((RangeSummary) o1, (RangeSummary) o2);
            case 2:
                // Passing o2 first sorts the largest first. Long.compare avoids the overflow a
                // subtraction could hit.
                return Long.compare(Cup.getUseCountSafely((Cup) o2), Cup.getUseCountSafely((Cup) o1));
            default:
                // Kind 1 and every other unlisted value throw.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
