package achievements;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * One diary day: the calendar day that keys its entries ("yyyy-MM-dd") and the span of time it
 * covers. A day runs from midnight to the next midnight, except where a reminder window runs past
 * midnight: the hours up to that window's end still belong to the day the window started on.
 * Made by {@link WeightQueries}.
 */
public final class AchievementState {

    /** The calendar day, at the start of the day. */
    public final DateTime day;

    /** First instant of the day's span: midnight, or later when the previous day runs on. */
    public final DateTime dayStart;

    /** End of the day's span (exclusive), which is the next day's dayStart. */
    public final DateTime dayEnd;

    /**
     * The span [dayStart, dayEnd): containsNow() tells today, isBeforeNow() a past day and
     * contains(millis) whether an instant belongs to the day.
     */
    public final Interval interval;

    public AchievementState(DateTime day, DateTime dayStart, DateTime dayEnd) {
        this.day = day;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
        // Joda's Interval throws IllegalArgumentException when dayEnd is before dayStart, so a
        // day's span must never run backwards; an empty span is accepted.
        this.interval = new Interval(dayStart, dayEnd);
    }

    @Override
    public String toString() {
        return "AchievementState{" + interval + "}";
    }
}
