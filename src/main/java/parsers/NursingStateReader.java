package parsers;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;

/**
 * Reads a nrsg/&lt;day&gt; entry, a Boolean, into NursingState.
 */
public final class NursingStateReader {

    private NursingStateReader() {
    }

    /**
     * The entity of the snapshot's day entry, its day taken from the entry's key; null when there
     * is no entry.
     */
    public static NursingState parse(DataSnapshot snapshot) {
        DataSnapshot entry = DayEntry.find(snapshot);
        if (entry == null) {
            return null;
        }
        Boolean nursing = entry.getValue(Boolean.class);
        // An entry whose value is null gives no state rather than a false one, so unset stays
        // apart from not nursing.
        if (nursing == null) {
            return null;
        }
        return new NursingState(DayEntry.day(entry), nursing);
    }
}
