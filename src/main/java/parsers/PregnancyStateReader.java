package parsers;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;

/**
 * Reads a prgnc/&lt;day&gt; entry, a Boolean, into PregnancyState.
 */
public final class PregnancyStateReader {

    private PregnancyStateReader() {
    }

    /**
     * The entity of the snapshot's day entry, its day taken from the entry's key; null when there
     * is no entry.
     */
    public static PregnancyState parse(DataSnapshot snapshot) {
        DataSnapshot entry = DayEntry.find(snapshot);
        if (entry == null) {
            return null;
        }
        Boolean pregnant = entry.getValue(Boolean.class);
        // An entry whose value is null gives no state rather than a false one, so unset stays
        // apart from not pregnant.
        if (pregnant == null) {
            return null;
        }
        return new PregnancyState(DayEntry.day(entry), pregnant);
    }
}
