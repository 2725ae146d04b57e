package export;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.ReadableInstant;

import java.util.HashMap;
import java.util.Locale;

import dates.DateFormats;
import grouping.DataGrouping;
import progress.ProgressListener;
import statistics.DayRecord;
import statistics.PageStatistic;
import stats.ProgressCalculator;
import units.AmountConverter;
import units.UnitSystem;

/**
 * Builds the statistics of a range of days from what the database holds, and writes them as CSV.
 * The inputs: the day totals of the range (drnk-i, keyed by day), the day targets of the range
 * (trgt-i, an entry only for the days the target changed), the target in force at the range's
 * start, and the first day with drinks (days before it are skipped).
 */
public final class ExportFormatter {

    private ExportFormatter() {
    }

    /** Same as buildDocument; the statistic page's name. */
    public static ExportDocument compute(DateTime start, DateTime end, DataGrouping grouping, DateTime firstDay,
            HashMap<String, DataSnapshot> amounts, HashMap<String, DataSnapshot> targets, Long targetAtStart,
            Boolean countPartialDay, ProgressListener progress) {
        // Null targetAtStart becomes 0, which falls back to the default target, and null
        // countPartialDay counts as false.
        return buildDocument(start, end, grouping, firstDay, amounts, targets,
                targetAtStart == null ? 0L : targetAtStart, countPartialDay != null && countPartialDay, progress);
    }

    /**
     * One record per day from start to end and one entry per month. A day's target is the last
     * target entry on or before it (targetAtStart before the first entry), the default target when
     * none is above 0. Today's percent and level come from the grouping, which follows the live
     * intake. Days before firstDay (all days when it is null) are skipped and days after today are
     * future; neither is counted, and today is counted only with countPartialDay. A month holds
     * the daily averages of its counted days; without any, amount 0 and the average target of its
     * days in the range. progress, when given, is told once per day.
     */
    public static ExportDocument buildDocument(DateTime start, DateTime end, DataGrouping grouping, DateTime firstDay,
            HashMap<String, DataSnapshot> amounts, HashMap<String, DataSnapshot> targets, long targetAtStart,
            boolean countPartialDay, ProgressListener progress) {
        UnitSystem unitSystem = UnitSystem.DEFAULT;
        if (grouping != null) {
            // Brought up to date before its unit, percent and level are read.
            grouping.ensureUpdated();
            unitSystem = grouping.unitSystem == null ? UnitSystem.DEFAULT : grouping.unitSystem;
        }
        DateTime first = start.withTimeAtStartOfDay();
        DateTime last = end.withTimeAtStartOfDay();
        // Both ends count: May 1 to May 31 is 30 + 1 = 31 days. An end before the start gives no
        // days.
        int dayCount = Math.max(0, Days.daysBetween(first, last).getDays() + 1);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        DateTime firstDataDay = firstDay == null ? null : firstDay.withTimeAtStartOfDay();
        long target = targetAtStart;

        DayRecord[] days = new DayRecord[dayCount];
        for (int i = 0; i < dayCount; i++) {
            DayRecord day = new DayRecord();
            day.date = first.plusDays(i);
            String key = DateFormats.format(day.date);
            day.partial = day.date.isEqual(today);
            day.future = day.date.isAfter(today);
            // A null firstDay skips every day.
            day.skipped = firstDataDay == null || day.date.isBefore(firstDataDay);
            day.counted = !day.skipped && !day.future && (countPartialDay || !day.partial);
            Long dayAmount = valueOf(amounts, key);
            day.hasData = dayAmount != null;
            // A skipped day keeps hasData but has amount 0.
            day.amount = !day.hasData || day.skipped ? 0L : AmountConverter.convertAmount(unitSystem, dayAmount);
            // a target stored for one day carries over to the following days
            Long dayTarget = valueOf(targets, key);
            // Read before the day's target is set, so a target stored on a day applies from that
            // day on.
            if (dayTarget != null) {
                target = AmountConverter.convertAmount(unitSystem, dayTarget);
            }
            // A target of 0 or less falls back to the default.
            day.target = target > 0 ? target : DailyRecord.getDefaultDailyTargetNl(unitSystem);
            if (day.partial && grouping != null) {
                day.cups = Math.min(100, grouping.percent);
                day.level = grouping.targetLevelColor;
            } else {
                day.cups = Math.min(100, ProgressCalculator.percentOf(day.amount, day.target));
                day.level = ProgressCalculator.levelOf(ProgressCalculator.targetLevelFor(day.cups));
            }
            day.targetReached = day.target > 0 && day.amount >= day.target;
            days[i] = day;
            if (progress != null) {
                progress.onProgress();
            }
        }

        // At least one month, even with no days. Jan 15 to Mar 2 gives 2 + 1 = 3 months.
        int monthCount = Math.max(1,
                Months.monthsBetween(first.withDayOfMonth(1), last.withDayOfMonth(1)).getMonths() + 1);
        DateTime firstMonth = first.withDayOfMonth(1);
        PageStatistic[] months = new PageStatistic[monthCount];
        for (int m = 0; m < monthCount; m++) {
            DateTime monthStart = firstMonth.plusMonths(m);
            DateTime monthEnd = monthStart.plusMonths(1);
            long amountSum = 0L;
            long targetSum = 0L;
            int counted = 0;
            long allTargetSum = 0L;
            int all = 0;
            for (DayRecord day : days) {
                // Only days from monthStart up to, but not including, monthEnd.
                if (day.date.isBefore(monthStart) || !day.date.isBefore(monthEnd)) {
                    continue;
                }
                all++;
                allTargetSum += day.target;
                if (day.counted) {
                    counted++;
                    amountSum += day.amount;
                    targetSum += day.target;
                }
            }
            if (counted > 0) {
                // Integer division rounds down: amounts of 1000, 1500 and 2001 give 4501 / 3 =
                // 1500.
                months[m] = new PageStatistic(amountSum / counted, targetSum / counted);
            } else {
                // A month with no days in the range gets target 0 as well.
                months[m] = new PageStatistic(0L, all > 0 ? allTargetSum / all : 0L);
            }
        }
        return new ExportDocument(first, last, unitSystem, days, months);
    }

    /** The Long value stored under the day's key, or null. */
    private static Long valueOf(HashMap<String, DataSnapshot> snapshots, String key) {
        if (snapshots == null) {
            return null;
        }
        DataSnapshot snapshot = snapshots.get(key);
        return snapshot == null ? null : snapshot.getValue(Long.class);
    }

    /**
     * The CSV text: a header, then one row per day up to today with the day key, the amount, the
     * target (millilitres, or fluid ounces in US) and the percent reached. progress, when given,
     * is told once per row.
     */
    public static String render(Context context, UnitSystem unitSystem, ExportDocument document,
            ProgressListener progress) {
        boolean us = unitSystem == UnitSystem.US;
        String unit = us ? "fl oz" : "ml";
        StringBuilder csv = new StringBuilder();
        csv.append("date,amount (").append(unit).append("),target (").append(unit).append("),percent\n");
        for (DayRecord day : document.dailyEntries) {
            // Future days get no row but still tick progress, so progress is told once per day of
            // the document.
            if (!day.future) {
                csv.append(DateFormats.format(day.date)).append(',')
                        .append(inUnit(day.amount, us)).append(',')
                        .append(inUnit(day.target, us)).append(',')
                        .append(ProgressCalculator.percentOf(day.amount, day.target)).append('\n');
            }
            if (progress != null) {
                progress.onProgress();
            }
        }
        return csv.toString();
    }

    /** An amount in whole millilitres, or in fluid ounces with one decimal. */
    private static String inUnit(long amountNl, boolean us) {
        if (us) {
            // Locale.US keeps the decimal point a '.', so it never clashes with the CSV commas.
            return String.format(Locale.US, "%.1f", amountNl / (double) AmountConverter.NL_PER_FL_OZ);
        }
        return String.valueOf(Math.round(amountNl / (double) AmountConverter.NL_PER_ML));
    }

    /** The export file's name, e.g. "statistic_2024-05-01_2024-05-31.csv". */
    public static String fileName(ReadableInstant start, ReadableInstant end) {
        return "statistic_" + DateFormats.format(start) + "_" + DateFormats.format(end) + ".csv";
    }
}
