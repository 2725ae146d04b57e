package parsers;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;

/**
 * Reads a trgt/&lt;day&gt; entry (the day's target parts) into DailyRecord.
 */
public final class DailyRecordReader {

    private DailyRecordReader() {
    }

    /**
     * The entity of the snapshot's day entry, its day taken from the entry's key; null when there
     * is no entry.
     */
    public static DailyRecord parse(DataSnapshot snapshot) {
        DataSnapshot entry = DayEntry.find(snapshot);
        if (entry == null) {
            return null;
        }
        // The day is not part of the stored value; it is set from the entry's key once the value
        // has been read.
        DailyRecord record = entry.getValue(DailyRecord.class);
        if (record != null) {
            record.setDay(DayEntry.day(entry));
        }
        return record;
    }
}
