package parsers;

import com.google.firebase.database.DataSnapshot;

import org.joda.time.DateTime;

import dates.DateFormats;

/**
 * Finds the day entry in a snapshot of a node keyed by day. The readers get either the entry
 * itself (a read of wgt/&lt;day&gt; or a child event) or the result of a TargetQuery, whose
 * children are the entries found (at most one).
 */
final class DayEntry {

    private DayEntry() {
    }

    /**
     * The snapshot when its key is a day key, else its last child with a day key; null when there
     * is none or it holds no value.
     */
    static DataSnapshot find(DataSnapshot snapshot) {
        if (snapshot == null) {
            return null;
        }
        DataSnapshot entry = null;
        // A snapshot whose own key is a day key is used ahead of its children.
        if (DateFormats.parse(snapshot.getKey()) != null) {
            entry = snapshot;
        } else {
            // Later children replace earlier ones, so with several day children the last one in
            // order is used.
            for (DataSnapshot child : snapshot.getChildren()) {
                if (DateFormats.parse(child.getKey()) != null) {
                    entry = child;
                }
            }
        }
        // exists() is false for a key that holds no value, which a child event or a query result
        // can give.
        return entry == null || !entry.exists() ? null : entry;
    }

    /**
     * Start of the entry's day in millis, from its key.
     */
    static long day(DataSnapshot entry) {
        // Only entries from find come here, and their keys are known to parse.
        DateTime day = DateFormats.parse(entry.getKey());
        return day.getMillis();
    }
}
