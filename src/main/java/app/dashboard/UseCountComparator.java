/*
 * Compares Cup objects by use count times amount, with 0 as the amount fallback.
 */
package app.dashboard;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;

import java.util.Comparator;

/**
 * Orders cups by their total amount (amount times use count), smallest first.
 */
public final class UseCountComparator implements Comparator
{
    @Override
    public final int compare(Object o, Object o1)
    {
        Cup cup = (Cup)o;
        Cup cup1 = (Cup)o1;
        int i = DashboardFragment.DEFAULT_INDEX;
        long l = Cup.getUseCountSafely(cup1);
        long l1 = Cup.getAmountOrFallback(cup1, 0);
        l1 *= l;
        l = Cup.getUseCountSafely(cup);
        long l2 = Cup.getAmountOrFallback(cup, 0);
        l2 = l1 - l * l2;
        // Returns only the sign, not the long difference. For example, 250×4=1000 against
        // 500×1=500 gives -500, so the first cup sorts after the second.
        return l2 != 0L ? l2 <= 0L ? 1 : -1 : 0;
    }
}
