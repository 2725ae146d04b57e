/*
 * Holds one weekday's reminder window as start and end offsets in milliseconds from midnight; the
 * offsets are stored in Firebase under short keys, while the weekday is kept only in memory.
 * Static helpers accept a null item and resolve null or -1 offsets to the 9:00 and 21:00 defaults
 * from ReminderSettings2. From those resolved values they derive the off state, windows that run
 * past midnight, the duration and concrete DateTimes. An offset equal to
 * ReminderSettings2.REMINDER_OFF_INT marks that side as off, and equal start and end also count as
 * off.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import android.text.TextUtils;

import org.joda.time.DateTime;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import datetime.DateTimeUtils;

public class DayReminderTime {

    public static final String START_MILLIS_OF_DAY_KEY = "frm";

    public static final String END_MILLIS_OF_DAY_KEY = "to";

    /**
     * Not stored. It is filled from a map key, or by ReminderSettings2 when an entry is looked up.
     */
    @Exclude
    private Integer dayOfWeek = null;

    @PropertyName(START_MILLIS_OF_DAY_KEY)
    private Integer startMillisOfDay = null;

    @PropertyName(END_MILLIS_OF_DAY_KEY)
    private Integer endMillisOfDay = null;

    @Exclude
    public static DayReminderTime buildDefault(int day) {

        return new DayReminderTime(
            day,
            ReminderSettings2.DEFAULT_REMINDER_START_MILLIS_OF_DAY,
            ReminderSettings2.DEFAULT_REMINDER_END_MILLIS_OF_DAY);
    }

    /**
     * Returns 0 when the window is off; otherwise it returns end minus start, adding 86,400,000
     * (one day) when the window crosses midnight. Example: start 79,200,000 (22:00) and end
     * 21,600,000 (06:00) give 21,600,000 − 79,200,000 + 86,400,000 = 28,800,000, which is eight
     * hours. The defaults give 75,600,000 − 32,400,000 = 43,200,000.
     */
    @Exclude
    public static int getDurationMillis(DayReminderTime dayReminderTime) {

        return isOff(dayReminderTime) || isStartAndEndEqual(dayReminderTime) ? 0 :
               getEndMillisOfDayOrDefault(dayReminderTime)
               - getStartMillisOfDayOrDefault(dayReminderTime)
               + (isEndInNextDay(dayReminderTime) ? 86400000 : 0);
    }

    /**
     * Null and -1 both mean unset and resolve to the default end. The off sentinel -99 is returned
     * unchanged so callers can detect it.
     */
    @Exclude
    public static int getEndMillisOfDayOrDefault(DayReminderTime item) {

        return item != null && item.getEndMillisOfDay() != null
               && item.getEndMillisOfDay() != -1 ? item.getEndMillisOfDay() :
                      ReminderSettings2.DEFAULT_REMINDER_END_MILLIS_OF_DAY;
    }

    /**
     * Returns null when the end is off. When the window crosses midnight the end is placed on the
     * day after dateTime, otherwise on dateTime itself. A null reminderTime resolves to the
     * default end on dateTime.
     */
    @Exclude
    public static DateTime getEndTimeOfDaySafely(DayReminderTime reminderTime,
                                                 DateTime dateTime) {

        return isEndOff(reminderTime) ? null : isEndInNextDay(reminderTime)
                                               ? DateTimeUtils
                                                     .withMillisOfDay(
                                                         dateTime.plusDays(1),
                                                         getEndMillisOfDayOrDefault(reminderTime))
                                               : DateTimeUtils.withMillisOfDay(dateTime, getEndMillisOfDayOrDefault(reminderTime));
    }

    @Exclude
    public static int getStartMillisOfDayOrDefault(DayReminderTime item) {

        return item != null && item.getStartMillisOfDay() != null
               && item.getStartMillisOfDay() != -1 ? item.getStartMillisOfDay() :
                      ReminderSettings2.DEFAULT_REMINDER_START_MILLIS_OF_DAY;
    }

    /**
     * The start is always placed on dateTime's own day, since only the end can spill into the next
     * day.
     */
    @Exclude
    public static DateTime getStartTimeOfDaySafely(DayReminderTime reminderTime,
                                                   DateTime dateTime) {

        return isStartOff(reminderTime) ? null : DateTimeUtils
                                                       .withMillisOfDay(dateTime, getStartMillisOfDayOrDefault(reminderTime));
    }

    /**
     * True only when both sides are on and start is later than end, for example 22:00 to 06:00.
     * Equal values do not count.
     */
    @Exclude
    public static boolean isEndInNextDay(DayReminderTime dayReminderTime) {

        return !isEndOff(dayReminderTime) &&
               !isStartOff(dayReminderTime) &&
               getStartMillisOfDayOrDefault(dayReminderTime) >
               getEndMillisOfDayOrDefault(dayReminderTime);
    }

    @Exclude
    public static boolean isEndOff(DayReminderTime dayReminderTime) {

        return getEndMillisOfDayOrDefault(dayReminderTime) ==
               ReminderSettings2.REMINDER_OFF_INT;
    }

    /**
     * isStartAndEndEqual is included so that a zero-length window is treated like a switched-off
     * day.
     */
    @Exclude
    public static boolean isOff(DayReminderTime dayReminderTime) {

        return isStartOff(dayReminderTime) ||
               isEndOff(dayReminderTime) ||
               isStartAndEndEqual(dayReminderTime);
    }

    @Exclude
    public static boolean isStartAndEndEqual(DayReminderTime dayReminderTime) {

        return getStartMillisOfDayOrDefault(dayReminderTime)
               == getEndMillisOfDayOrDefault(dayReminderTime);
    }

    @Exclude
    public static boolean isStartOff(DayReminderTime dayReminderTime) {

        return getStartMillisOfDayOrDefault(dayReminderTime)
               == ReminderSettings2.REMINDER_OFF_INT;
    }

    @Exclude
    public Integer getDayOfWeek() {
        return this.dayOfWeek;
    }

    @PropertyName(END_MILLIS_OF_DAY_KEY)
    public Integer getEndMillisOfDay() {
        return this.endMillisOfDay;
    }

    @PropertyName(START_MILLIS_OF_DAY_KEY)
    public Integer getStartMillisOfDay() {
        return this.startMillisOfDay;
    }

    @Exclude
    public void setDayOfWeek(Integer dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    @PropertyName(END_MILLIS_OF_DAY_KEY)
    public void setEndMillisOfDay(Integer endMillisOfDay) {
        this.endMillisOfDay = endMillisOfDay;
    }

    @PropertyName(START_MILLIS_OF_DAY_KEY)
    public void setStartMillisOfDay(Integer startMillisOfDay) {
        this.startMillisOfDay = startMillisOfDay;
    }

    /**
     * Takes the weekday from a key split on '-'. The key needs exactly two parts and the first
     * must parse as an integer; otherwise dayOfWeek becomes null. Because split drops trailing
     * empty parts, a key ending in '-' yields one part and also gives null.
     */
    @Exclude
    public void withDayOfWeekFromKey(String key) {
        if (TextUtils.isEmpty(key)) {

            setDayOfWeek(null);

        } else {
            String[] keyTokens = key.split("-");

            if (keyTokens.length != 2) {

                setDayOfWeek(null);

            } else {
                String keyToken = keyTokens[0];

                Integer dayOfWeek = null;
                try {

                    dayOfWeek = Integer.parseInt(keyToken);

                } catch (Exception e) {
                    // an unparsable key leaves the day of week unset
                }

                setDayOfWeek(dayOfWeek);
            }
        }
    }

    /**
     * The no-argument constructor lets Firebase instantiate the class when reading data.
     */
    public DayReminderTime() {
    }

    /**
     * Copies the three fields one by one, so model must not be null.
     */
    public DayReminderTime(DayReminderTime model) {

        this.dayOfWeek = model.getDayOfWeek();

        this.startMillisOfDay = model.getStartMillisOfDay();

        this.endMillisOfDay = model.getEndMillisOfDay();
    }

    public DayReminderTime(Integer dayOfWeek, Integer startMillisOfDay, Integer endMillisOfDay) {

        this.dayOfWeek = dayOfWeek;

        this.startMillisOfDay = startMillisOfDay;

        this.endMillisOfDay = endMillisOfDay;
    }
}
