package parsers;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;

/**
 * Reads a wgt/&lt;day&gt; entry (the weight and when it was entered) into DrinkLog, the weight
 * entity.
 */
public final class DrinkLogReader {

    private DrinkLogReader() {
    }

    /**
     * The entity of the snapshot's day entry, its day taken from the entry's key; null when there
     * is no entry.
     */
    public static DrinkLog parse(DataSnapshot snapshot) {
        DataSnapshot entry = DayEntry.find(snapshot);
        // No entry at this day gives null before any mapping is tried.
        if (entry == null) {
            return null;
        }
        DrinkLog weight = entry.getValue(DrinkLog.class);
        if (weight != null) {
            // The day is taken from the entry's key, not from the mapped value; a value that maps
            // to null is returned as null.
            weight.setDay(DayEntry.day(entry));
        }
        return weight;
    }
}
