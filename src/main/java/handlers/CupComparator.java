package handlers;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;

import java.util.Comparator;

/**
 * Orders cups by use count, most used first; cups used equally often keep the order of their
 * ids.
 */
public final class CupComparator implements Comparator<Cup> {

    @Override
    public int compare(Cup a, Cup b) {
        // The arguments are swapped so that higher use counts sort first.
        int byUse = Long.compare(Cup.getUseCountSafely(b), Cup.getUseCountSafely(a));
        if (byUse != 0) {
            return byUse;
        }
        String idA = a == null ? null : a.getId();
        String idB = b == null ? null : b.getId();
        if (idA == null || idB == null) {
            // A cup with no id, or a null cup, sorts after cups with ids.
            return idA == null ? (idB == null ? 0 : 1) : -1;
        }
        return idA.compareTo(idB);
    }
}
