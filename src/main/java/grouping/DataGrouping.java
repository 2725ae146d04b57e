package grouping;

import com.valrato.water.alarm.data.realtimedatabase.entities.DayReminderTime;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.receiver.DrinkReminderReceiver;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import achievements.AchievementState;
import achievements.WeightQueries;
import app.handlers.AppSession;
import stats.ProgressCalculator;
import types.ReminderType;
import types.StatusPosition;
import types.TargetLevel;
import units.AmountConverter;
import units.UnitSystem;

/**
 * Today's progress against the reminder schedule, worked out from a session (its target, intake
 * and reminder settings) at the time of the last {@link #refresh()}. The schedule asks for the
 * day's target spread evenly over today's reminder window: nothing at its start, the whole target
 * at its end. Reminders come every interval from the window's start (interval type), or when the
 * schedule is one reminder cup ahead of the intake (smart type; when already further behind,
 * one interval from now). No reminder is set later than a minute before the window's end, as
 * it shows only inside the window. Callers refresh before reading;
 * the fields hold the values of the last refresh.
 */
public final class DataGrouping {

    /** The app's "no time" value: no reminder is due. */
    public static final long NO_TIME = -5364666000000L;
    /** The last reminder's time before the window's end: its job runs up to 10 s after the alarm. */
    private static final long LAST_REMINDER_LEAD = 60000L;

    public AppSession session;
    /** Whether a session was loaded and is still the current one. */
    public boolean valid;
    /** Time of the last refresh. */
    public DateTime now;
    /** Today, the day {@link #now} belongs to. */
    public AchievementState day;
    public UnitSystem unitSystem = UnitSystem.DEFAULT;
    /** Today's reminder window; empty at the day's start when today's window is off. */
    public Interval schedule;
    /** No reminders today: they are switched off, or today's window is off. */
    public boolean disabled;
    /** Today's target (nl). */
    public long limit;
    /** Today's intake (nl). */
    public long intake;
    /** The amount the schedule asks for by now (nl). */
    public double currentVolume;
    /** The amount the schedule asked for at the last reminder before now (nl); 0 before any. */
    public long grossAmount;
    /** The amount the schedule asks for at the next reminder, or the target when none is due. */
    public long deltaAmount;
    /** Time of the next reminder in millis, or {@link #NO_TIME}. */
    public long nextNotification = NO_TIME;
    /** Request code of the drink reminder's alarm. */
    public int reminderId = DrinkReminderReceiver.DEFAULT_CODE;
    /** Today's intake in percent of the target. */
    public int percent;
    /** Level of the intake against what the schedule asks for by now. */
    public TargetLevel targetLevel = TargetLevel.LOW;
    /** ARGB colour of {@link #targetLevel}. */
    public int targetLevelColor = TargetLevel.LOW.color;
    /** Where the intake stands against the schedule. */
    public StatusPosition position = StatusPosition.FIRST;

    /** Works the values out for the session; returns {@link #valid}. */
    public boolean load(AppSession session) {
        this.session = session;
        refresh();
        return valid;
    }

    /** Works the values out again from the session at the current time. */
    public synchronized void refresh() {
        AppSession s = session;
        // A restored session is marked invalid, but its values are still worked out.
        valid = s != null && !s.isRestored;
        now = new DateTime();
        long nowMillis = now.getMillis();
        ReminderSettings2 settings = s == null ? null : s.getReminderSettings2();
        unitSystem = s == null ? UnitSystem.DEFAULT : s.getUnitSystem();
        day = WeightQueries.forDay(settings, now);
        limit = s == null ? 0L : s.getGoal();
        intake = s == null ? 0L : s.intake;

        DayReminderTime window = ReminderSettings2.getRemindingTimeOfDaySafely(settings, day.day);
        DateTime start = DayReminderTime.isOff(window) ? null
                : DayReminderTime.getStartTimeOfDaySafely(window, day.day);
        DateTime end = DayReminderTime.isOff(window) ? null
                : DayReminderTime.getEndTimeOfDaySafely(window, day.day);
        // A window whose end is not after its start counts as off, and that includes one that runs
        // past midnight.
        boolean windowOff = start == null || end == null || !end.isAfter(start);
        schedule = windowOff ? new Interval(day.dayStart, day.dayStart) : new Interval(start, end);
        disabled = windowOff || s == null
                || !ReminderSettings.getUseReminderSafely(s.getReminderSettings());
        // without a window the target is spread over the whole day
        Interval spread = windowOff ? day.interval : schedule;

        currentVolume = expectedAt(spread, nowMillis);
        // The interval is at least one minute, so the division below is never by zero.
        long interval = Math.max(60000L, ReminderSettings2.getIntervalMillisSafely(settings));
        long step;
        long previous;
        long next;
        if (ReminderSettings2.getReminderTypeSafely(settings) == ReminderType.INTERVAL) {
            // A cup is the target's share of one interval. Example: 2,000,000 nl over a 16 h span
            // with 1 h reminders gives 125,000 nl.
            step = Math.round(limit * (interval / (double) spread.toDurationMillis()));
            if (nowMillis < spread.getStartMillis()) {
                previous = NO_TIME;
                next = spread.getStartMillis();
            } else {
                // The division rounds down to the last interval boundary. Example: a start of
                // 8:00, a time of 10:25 and 1 h intervals give 10:00, so the next reminder is at
                // 11:00.
                previous = spread.getStartMillis()
                        + (nowMillis - spread.getStartMillis()) / interval * interval;
                next = previous + interval;
            }
        } else {
            step = s == null ? 0L : s.getSmartReminderAmount();
            // With no cup or no target there is nothing to remind of, and this also keeps timeOf
            // from dividing by zero.
            if (step <= 0 || limit <= 0) {
                previous = NO_TIME;
                next = NO_TIME;
            } else {
                // Rounded down to whole cups. Example: 730,000 nl asked so far in 250,000 nl cups
                // gives 500,000 nl.
                long askedBefore = (long) (currentVolume / step) * step;
                previous = askedBefore <= 0 ? NO_TIME : timeOf(spread, askedBefore);
                // This is the time when the schedule is one cup ahead of the intake. It is capped
                // at the target, so it never falls after the span's end.
                next = timeOf(spread, Math.min(limit, intake + step));
                // A time already past means the intake is more than a cup behind, so the reminder
                // comes one interval from now but no later than the end.
                if (next <= nowMillis) {
                    next = nowMillis < spread.getEndMillis()
                            ? Math.min(nowMillis + interval, spread.getEndMillis()) : NO_TIME;
                }
            }
        }
        long latest = spread.getEndMillis() - LAST_REMINDER_LEAD;
        // No reminder is set once the target is reached, and none is set within the last minute of
        // the span.
        if (disabled || intake >= limit || next > spread.getEndMillis()
                || Math.min(next, latest) <= nowMillis) {
            next = NO_TIME;
        } else {
            next = Math.min(next, latest);
        }
        nextNotification = next;
        grossAmount = previous == NO_TIME ? 0L
                : AmountConverter.convert(unitSystem, Math.round(expectedAt(spread, previous)));
        deltaAmount = next == NO_TIME ? limit
                : AmountConverter.convert(unitSystem, Math.round(expectedAt(spread, next)));

        percent = ProgressCalculator.percentOf(intake, limit);
        double behind = currentVolume - intake;
        // When the intake is not behind, this is FIRST; behind by less than one cup, SECOND;
        // otherwise THIRD. A cup of 0 makes any lag THIRD.
        position = behind <= 0 ? StatusPosition.FIRST
                : step > 0 && behind < step ? StatusPosition.SECOND : StatusPosition.THIRD;
        // With reminders off, the level compares the intake with the whole target, not with what
        // the schedule asks by now.
        targetLevel = disabled ? ProgressCalculator.levelForPercent(percent)
                : ProgressCalculator.levelForPercent(
                        ProgressCalculator.percentOf(intake, Math.round(currentVolume)));
        targetLevelColor = ProgressCalculator.colorForLevel(targetLevel);
    }

    /** Same as {@link #refresh()}. */
    public void reset() {
        refresh();
    }

    /** Same as {@link #refresh()}. */
    public void ensureUpdated() {
        refresh();
    }

    /** Same as {@link #refresh()}. */
    public void ensureComputed() {
        refresh();
    }

    /** The amount the schedule asks for at a time: 0 at the span's start, the target at its end. */
    private double expectedAt(Interval spread, long millis) {
        long length = spread.toDurationMillis();
        // A span of zero length asks for nothing, which avoids dividing by zero.
        if (length <= 0 || millis <= spread.getStartMillis()) {
            return 0d;
        }
        if (millis >= spread.getEndMillis()) {
            return limit;
        }
        return limit * ((millis - spread.getStartMillis()) / (double) length);
    }

    /** The time at which the schedule asks for an amount. */
    private long timeOf(Interval spread, long amount) {
        // This is the inverse of expectedAt and needs a target above 0. Example: 500,000 of
        // 2,000,000 nl over 8:00 to 20:00 gives 11:00.
        return spread.getStartMillis()
                + Math.round(spread.toDurationMillis() * (amount / (double) limit));
    }
}
