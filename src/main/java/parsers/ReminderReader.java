package parsers;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;

/**
 * Reads the prf/rmdr node (reminder type, interval, reminding times, default cup) into
 * ReminderSettings2.
 */
public final class ReminderReader {

    private ReminderReader() {
    }

    /**
     * The stored reminder settings; null when the snapshot is null or holds nothing.
     */
    public static ReminderSettings2 parse(DataSnapshot snapshot) {
        // A missing node gives null, unlike SnapshotParser.toUserData, which answers an empty
        // entity for a missing node.
        if (snapshot == null || !snapshot.exists()) {
            return null;
        }
        return snapshot.getValue(ReminderSettings2.class);
    }
}
