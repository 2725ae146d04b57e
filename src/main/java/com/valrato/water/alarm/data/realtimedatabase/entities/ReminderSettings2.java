/*
 * Holds a user's reminder configuration as stored in Firebase: a reminder type id, a map of
 * per-day reminding windows, an interval and a default cup id, each under a short key. Static
 * helpers read these through null-safe paths, falling back to the constants declared here, such as
 * a 9:00–21:00 window and a two-hour interval. Day lookups go through getRemindingTimeOfDaySafely,
 * which writes the weekday and default offsets into stored entries. Reading can therefore change
 * the map held by this object.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import dates.DateFormats;
import types.ReminderType;
import units.AmountConverter;
import units.UnitSystem;
import util.TextSanitizer;

public class ReminderSettings2 {

    public static final int DEFAULT_REMINDER_START_HOUR_OF_DAY = 9;

    public static final int DEFAULT_REMINDER_END_HOUR_OF_DAY = 21;

    /**
     * 9 and 21 hours give 32,400,000 and 75,600,000 ms from midnight. The casts to int are
     * lossless, since a whole day is 86,400,000 ms.
     */
    public static final int DEFAULT_REMINDER_START_MILLIS_OF_DAY =
        (int) TimeUnit.HOURS.toMillis(DEFAULT_REMINDER_START_HOUR_OF_DAY);

    public static final int DEFAULT_REMINDER_END_MILLIS_OF_DAY =
        (int) TimeUnit.HOURS.toMillis(DEFAULT_REMINDER_END_HOUR_OF_DAY);

    public static final long DEFAULT_REMINDER_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(2);

    /**
     * Off sentinel for a time offset. It differs from -1, which the helpers treat as unset and
     * replace with a default.
     */
    public static final int REMINDER_OFF_INT = -99;

    public static final long REMINDER_OFF_LONG = -99;

    public static final int DEFAULT_REMIND_REPEAT_COUNT = 3;

    public static final int DEFAULT_REMIND_DELAY_MILLIS = (int) TimeUnit.MINUTES.toMillis(5);

    public static final String REMINDER_TYPE_KEY = "typ";

    public static final String REMINDING_TIMES_KEY = "tms";

    public static final String INTERVAL_MILLIS_KEY = "intrvl";

    public static final String DEFAULT_CUP_SIZE_ID_KEY = "cup";

    @PropertyName(REMINDER_TYPE_KEY)
    private Integer reminderTypeId = null;

    @PropertyName(REMINDING_TIMES_KEY)
    private HashMap<String, DayReminderTime> remindingTimes = null;

    @PropertyName(INTERVAL_MILLIS_KEY)
    private Long intervalMillis = null;

    @PropertyName(DEFAULT_CUP_SIZE_ID_KEY)
    private String defaultCupSizeId = null;

    /**
     * Returns true when the settings or the map are null. Otherwise each weekday 1–7 is resolved
     * with defaults, and any off side returns false. -2 marks that no day has been seen yet, so
     * the first day's values become the reference and every later day must match them exactly.
     */
    @Exclude
    public static boolean areAllRemindingTimesSameAndNotOff(ReminderSettings2 liveSettings) {
        if (liveSettings != null && liveSettings.getRemindingTimes() != null) {
            int iStartMillisOfDay = -2;
            int iEndMillisOfDay = -2;
            Integer startMillisOfDay = null;
            Integer endMillisOfDay = null;
            for (int i = 1; i <= 7; i++) {

                DayReminderTime reminderTime = getRemindingTimeOfDaySafely(liveSettings, i);

                startMillisOfDay = DayReminderTime.getStartMillisOfDayOrDefault(reminderTime);
                endMillisOfDay = DayReminderTime.getEndMillisOfDayOrDefault(reminderTime);

                if (startMillisOfDay == REMINDER_OFF_INT ||
                    endMillisOfDay == REMINDER_OFF_INT) {

                    return false;
                }

                if (iStartMillisOfDay == -2) {

                    iStartMillisOfDay = startMillisOfDay;
                }

                if (iEndMillisOfDay == -2) {

                    iEndMillisOfDay = endMillisOfDay;
                }

                if (startMillisOfDay != iStartMillisOfDay || endMillisOfDay != iEndMillisOfDay) {

                    return false;
                }

                iStartMillisOfDay = startMillisOfDay;
                iEndMillisOfDay = endMillisOfDay;
            }
        }
        return true;
    }

    /**
     * defaultCup must be non-null, since its id is read directly.
     */
    @Exclude
    public static ReminderSettings2 buildDefault(Cup defaultCup) {

        return new ReminderSettings2(
            ReminderType.DEFAULT.id,
            buildDefaultRemindingTimes(),
            DEFAULT_REMINDER_INTERVAL_MILLIS,
            defaultCup.getId());
    }

    /**
     * Builds seven entries for weekdays 1 to 7. Each is keyed by DateFormats.formatDayKey and
     * holds the default 9:00–21:00 window.
     */
    @Exclude
    public static HashMap<String, DayReminderTime> buildDefaultRemindingTimes() {

        HashMap<String, DayReminderTime> remidingTimes = new HashMap<>();

        for (int i = 1; i <= 7; i++) {
            remidingTimes.put(
                DateFormats.formatDayKey(i),
                DayReminderTime.buildDefault(i));
        }
        return remidingTimes;
    }

    @Exclude
    public static long getDefaultIntervalAmount(UnitSystem unitSystem) {
        return unitSystem == UnitSystem.US ?
               AmountConverter.PoundsConversion.toNl(12.0) :
               250000000L;
    }

    /**
     * Null settings, a null interval or the stored value -5364666000000 all yield the two-hour
     * default of 7,200,000 ms. Any other value, including 0 or a negative, is returned unchanged.
     */
    @Exclude
    public static long getIntervalMillisSafely(ReminderSettings2 liveSettings) {
        return liveSettings != null && liveSettings.getIntervalMillis() != null &&
               liveSettings.getIntervalMillis() != -5364666000000L ?
                      liveSettings.getIntervalMillis() : DEFAULT_REMINDER_INTERVAL_MILLIS;
    }

    /**
     * Passes null to ReminderType.getById when there are no settings, leaving the fallback to that
     * method.
     */
    @Exclude
    public static ReminderType getReminderTypeSafely(ReminderSettings2 liveSettings) {
        return ReminderType.getById(liveSettings != null ? liveSettings.getReminderTypeId() : null);
    }

    /**
     * Joda's getDayOfWeek gives 1 for Monday through 7 for Sunday, the same 1–7 range used to
     * build the map keys.
     */
    @Exclude
    public static DayReminderTime getRemindingTimeOfDaySafely(ReminderSettings2 liveSettings,
                                                              DateTime day) {
        return getRemindingTimeOfDaySafely(liveSettings, day.getDayOfWeek());
    }

    /**
     * A found entry is mutated in place: its weekday is set and null or -1 offsets are replaced
     * with defaults. The change stays in the map and is written back if these settings are saved.
     * A missing entry returns a new default window that is not added to the map.
     */
    @Exclude
    public static DayReminderTime getRemindingTimeOfDaySafely(
        ReminderSettings2 liveSettings, int day) {

        if (liveSettings != null && liveSettings.getRemindingTimes() != null) {

            DayReminderTime item = liveSettings.getRemindingTimes().get(
                DateFormats.formatDayKey(day));

            if (item != null) {

                item.setDayOfWeek(day);

                if (item.getStartMillisOfDay() == null || item.getStartMillisOfDay() == -1) {

                    item.setStartMillisOfDay(DEFAULT_REMINDER_START_MILLIS_OF_DAY);
                }

                if (item.getEndMillisOfDay() == null || item.getEndMillisOfDay() == -1) {

                    item.setEndMillisOfDay(DEFAULT_REMINDER_END_MILLIS_OF_DAY);
                }
                return item;
            }
        }
        return DayReminderTime.buildDefault(day);
    }

    /**
     * Reads the map entry directly, without the default filling done above. A missing entry goes
     * to DayReminderTime.isOff(null), which resolves to the default window and so reports not off.
     * Null settings or a null map also give false.
     */
    @Exclude
    public static boolean isReminderOffByTime(
        ReminderSettings2 liveSettings, DateTime timeOfReminder) {

        if (liveSettings != null && liveSettings.getRemindingTimes() != null) {

            DayReminderTime todaysItem = liveSettings.getRemindingTimes().get(
                DateFormats.formatDayKey(timeOfReminder.getDayOfWeek()));

            return DayReminderTime.isOff(todaysItem);
        }
        return false;
    }

    @PropertyName(DEFAULT_CUP_SIZE_ID_KEY)
    public String getDefaultCupSizeId() {
        return this.defaultCupSizeId;
    }

    @PropertyName(INTERVAL_MILLIS_KEY)
    public Long getIntervalMillis() {
        return this.intervalMillis;
    }

    @PropertyName(REMINDER_TYPE_KEY)
    public Integer getReminderTypeId() {
        return this.reminderTypeId;
    }

    @PropertyName(REMINDING_TIMES_KEY)
    public HashMap<String, DayReminderTime> getRemindingTimes() {
        return this.remindingTimes;
    }

    /**
     * Passes the value through TextSanitizer before storing it. The four-argument constructor
     * stores its cup id without that step.
     */
    @PropertyName(DEFAULT_CUP_SIZE_ID_KEY)
    public void setDefaultCupSize(String defaultCupSizeId) {
        this.defaultCupSizeId = TextSanitizer.sanitize(defaultCupSizeId);
    }

    @PropertyName(INTERVAL_MILLIS_KEY)
    public void setIntervalMillis(Long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @PropertyName(REMINDER_TYPE_KEY)
    public void setReminderTypeId(Integer reminderTypeId) {
        this.reminderTypeId = reminderTypeId;
    }

    @PropertyName(REMINDING_TIMES_KEY)
    public void setRemindingTimes(HashMap<String, DayReminderTime> remindingTimes) {
        this.remindingTimes = remindingTimes;
    }

    /**
     * Required by Firebase to instantiate the class when reading.
     */
    public ReminderSettings2() {
    }

    public ReminderSettings2(Integer reminderTypeId,
                             HashMap<String, DayReminderTime> remindingTimes,
                             Long intervalMillis,
                             String defaultCupSize) {
        this.reminderTypeId = reminderTypeId;
        this.remindingTimes = remindingTimes;
        this.intervalMillis = intervalMillis;
        this.defaultCupSizeId = defaultCupSize;
    }
}
