package export;

import org.joda.time.DateTime;

import statistics.DayRecord;
import statistics.PageStatistic;
import units.UnitSystem;

/**
 * The statistics of a range of days, as the statistic pages draw them and the export writes them:
 * one record per day and one entry per calendar month the range touches.
 */
public final class ExportDocument {
    /** First and last day of the range. */
    public final DateTime start;
    /**
     * Built by ExportFormatter, both are days at the start of the day.
     */
    public final DateTime end;
    /** The unit system the amounts lie on. */
    public final UnitSystem unitSystem;
    /** The days from start to end, in order. */
    public final DayRecord[] dailyEntries;
    /** The months from start's month on, in order: the daily averages of their counted days. */
    public final PageStatistic[] monthlyEntries;

    /**
     * The arrays are stored as given, so later changes to them show here.
     */
    public ExportDocument(DateTime start, DateTime end, UnitSystem unitSystem, DayRecord[] dailyEntries,
            PageStatistic[] monthlyEntries) {
        this.start = start;
        this.end = end;
        this.unitSystem = unitSystem;
        this.dailyEntries = dailyEntries;
        this.monthlyEntries = monthlyEntries;
    }
}
