package queries;

import com.google.firebase.database.Query;

import org.joda.time.ReadableInstant;

import dates.DateFormats;

/**
 * The value in force on a day for a node keyed by day (trgt, trgt-i, wgt, lfstl, wtr, prgnc,
 * nrsg): such a node holds an entry only for the days it changed, so the day's value is the newest
 * entry on or before the day. The readers in parsers take the result.
 */
public final class TargetQuery {

    private TargetQuery() {
    }

    /**
     * The newest entry of the node whose day key is at most the day's: at most one child.
     */
    public static Query forDay(ReadableInstant day, Query node) {
        // endAt is inclusive, so an entry keyed on the day itself wins. With no entry on or before
        // the day the result is empty. Day keys must sort in day order.
        return node.orderByKey().endAt(DateFormats.dayKey(day)).limitToLast(1);
    }
}
