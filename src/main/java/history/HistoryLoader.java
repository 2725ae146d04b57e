package history;

import com.google.firebase.database.Query;

import org.joda.time.ReadableInstant;

import dates.DateFormats;
import remote.RemoteLogger;

/**
 * The signed-in user's day totals (drnk-i/&lt;day&gt;, one Long per day with drinks) for a range
 * of days, as the statistics, the dashboard and the export read them.
 */
public final class HistoryLoader {

    private HistoryLoader() {
    }

    /**
     * drnk-i entries from the start day to the end day, both included, in day order.
     */
    public static Query load(ReadableInstant start, ReadableInstant end) {
        return RemoteLogger.currentUserRef().child("drnk-i")
                .orderByKey()
                .startAt(DateFormats.dayKey(start))
                .endAt(DateFormats.dayKey(end));
    }
}
