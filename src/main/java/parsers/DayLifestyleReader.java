package parsers;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;

import app.lifestyle.LifestyleCategory;

/**
 * Reads a lfstl/&lt;day&gt; entry, a LifestyleCategory id, into DayLifestyle.
 */
public final class DayLifestyleReader {

    private DayLifestyleReader() {
    }

    /**
     * The entity of the snapshot's day entry, its day taken from the entry's key; null when there
     * is no entry.
     */
    public static DayLifestyle parse(DataSnapshot snapshot) {
        DataSnapshot entry = DayEntry.find(snapshot);
        if (entry == null) {
            return null;
        }
        // The category is stored as a number and narrowed to an int for LifestyleCategory.
        Long id = entry.getValue(Long.class);
        if (id == null) {
            return null;
        }
        // Unknown ids are passed on as they are; LifestyleCategory.getById decides what they
        // become.
        return new DayLifestyle(DayEntry.day(entry), LifestyleCategory.getById(id.intValue()));
    }
}
