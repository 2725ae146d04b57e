package analytics;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import org.joda.time.ReadableInstant;

import dates.DateFormats;
import remote.RemoteLogger;

/**
 * Database queries over the signed-in user's per-day amounts that the dashboard, the statistic
 * pages, the export and the drink screens read: the day totals (drnk-i/&lt;day&gt;) of a range,
 * the first day with drinks (drnk-i), and one day's drink total (drnk-i/&lt;day&gt;). The day
 * targets of a range come from HistoryLoader, the target in force on a day from TargetQuery.
 * Someone must be signed in. The names of the aliases are the ones their callers use.
 */
public final class StatisticQueries {

    /**
     * Never instantiated; the queries are static.
     */
    private StatisticQueries() {
    }

    /**
     * drnk-i entries from the start day to the end day, both included, in day order: the Long
     * drink total of each day with drinks (DashboardFragment's load task takes these as its usage
     * map, whose first key is the first day with data).
     */
    public static Query rangeQuery(ReadableInstant start, ReadableInstant end) {
        // Both bounds are included. Key order is day order only while dayKey's text sorts the way
        // the days do.
        return RemoteLogger.currentUserRef().child("drnk-i")
                .orderByKey()
                .startAt(DateFormats.dayKey(start))
                .endAt(DateFormats.dayKey(end));
    }

    /** Same as rangeQuery; the dashboard's name. */
    public static Query listenStats(ReadableInstant start, ReadableInstant end) {
        return rangeQuery(start, end);
    }

    /** Same as rangeQuery; the statistic page's name. */
    public static Query querySnapshots(ReadableInstant start, ReadableInstant end) {
        return rangeQuery(start, end);
    }

    /**
     * The first drnk-i entry: at most one child, whose key is the first day the user logged a
     * drink.
     */
    public static Query firstDayQuery() {
        // With no drnk-i entries the answer has no child rather than an error, so callers must
        // handle an empty snapshot.
        return RemoteLogger.currentUserRef().child("drnk-i").orderByKey().limitToFirst(1);
    }

    /** Same as firstDayQuery; the statistic page's name. */
    public static Query queryStatistics() {
        return firstDayQuery();
    }

    /** Same as firstDayQuery; the export's name. */
    public static Query profileQuery() {
        return firstDayQuery();
    }

    /**
     * drnk-i/&lt;day key&gt;: the Long drink total of the day holding the instant.
     */
    public static DatabaseReference forDay(ReadableInstant day) {
        // Any instant of the same day gives the same key, so every caller of that day reads and
        // writes one child.
        return RemoteLogger.currentUserRef().child("drnk-i").child(DateFormats.dayKey(day));
    }

    /** Same as forDay; the drink service's name. */
    public static DatabaseReference dayTotalRef(ReadableInstant day) {
        return forDay(day);
    }

    /** Same as forDay; the intake screen's name. */
    public static DatabaseReference intakeTotalRef(ReadableInstant day) {
        return forDay(day);
    }
}
