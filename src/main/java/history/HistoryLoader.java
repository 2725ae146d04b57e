package history;

import com.google.firebase.database.Query;

import org.joda.time.ReadableInstant;

import dates.DateFormats;
import remote.RemoteLogger;

/**
 * The signed-in user's day targets (trgt-i/&lt;day&gt;, one Long for each day on which the target
 * changed) for a range of days, as the statistics, the dashboard and the export read them: their
 * builders carry each target over to the following days (DashboardFragment's load task takes
 * these as its target map).
 */
public final class HistoryLoader {

    private HistoryLoader() {
    }

    /**
     * trgt-i entries from the start day to the end day, both included, in day order.
     */
    public static Query load(ReadableInstant start, ReadableInstant end) {
        // Day keys sort in day order, so key order with startAt and endAt gives the range, both
        // ends included. A target set before the start day is not in the result.
        return RemoteLogger.currentUserRef().child("trgt-i")
                .orderByKey()
                .startAt(DateFormats.dayKey(start))
                .endAt(DateFormats.dayKey(end));
    }
}
