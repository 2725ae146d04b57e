/*
 * A Firebase Realtime Database entity for one drink entry. It holds a weight, a millisecond-of-day
 * value and three partner-connection fields, and each is stored under a short key from the
 * constants. The day is marked @Exclude, so it is never read from or written to the database.
 * Instances built by the no-arg constructor keep a null day until setDay or withDay is called. The
 * data-bearing constructors fill a missing day with the start of today. The two getWeightSafely
 * helpers treat a missing log, a null weight and -1 alike as having no weight.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import java.util.HashMap;

import org.joda.time.DateTime;

import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class DrinkLog {

    /**
     * These short strings are the child names in the stored record. Renaming one moves where the
     * field is read and written, so records saved under the old key would no longer map onto it.
     */
    public static final String WEIGHT_KEY = "wgt";
    public static final String MILLIS_OF_DAY_KEY = "at";

    public static final String FROM_PARTNER_CONNECTION_KEY = "conFrm";
    public static final String PARTNER_CONNECTION_RESULT_KEY = "conRes";
    public static final String PARTNER_CONNECTION_SEND_STATES_KEY = "conSnd";

    /**
     * This field is kept in memory only. The constructors set it to epoch milliseconds at local
     * midnight when no day is given.
     */
    @Exclude
    private Long day = null;
    @PropertyName(WEIGHT_KEY)
    private Integer weight = null;
    @PropertyName(MILLIS_OF_DAY_KEY)
    private Integer millisOfDay = null;

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    private String fromPartnerConnection = null;

    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    private ValueChange partnerConnectionResult = null;

    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    private HashMap<String, PartnerEntry> partnerConnectionSendStates = null;

    /**
     * Firebase uses this constructor when reading a record. Every field, including day, stays null
     * here.
     */
    public DrinkLog() {

    }

    /**
     * Only weight and millisOfDay are copied from the template; the partner-connection fields are
     * not carried over. A null template gives null for both copied values.
     */
    public DrinkLog(@Nullable Long day, @Nullable DrinkLog noneNullFields) {
        this(day,
                ((noneNullFields == null) ? null : noneNullFields.getWeight()),
                ((noneNullFields == null) ? null : noneNullFields.getMillisOfDay()));
    }

    public DrinkLog(@Nullable Long day, @Nullable Integer weight, @Nullable Integer millisOfDay) {
        // A null day becomes today's local midnight in the default time zone. For example, a call
        // at 15:30 stores the epoch millis of 00:00 on the same date.
        if (day == null) {
            day = new DateTime().withTimeAtStartOfDay().getMillis();
        }
        this.day = day;
        this.weight = weight;
        this.millisOfDay = millisOfDay;
    }

    /**
     * -1 counts as no weight, just like null. So a stored weight of -1 returns null, and a weight
     * of 250 returns 250.
     */
    @Exclude
    public static Integer getWeightSafely(@Nullable DrinkLog joinedDrinkLog) {
        Integer weight;
        if (joinedDrinkLog == null || joinedDrinkLog.getWeight() == null || joinedDrinkLog.getWeight() == -1) {
            weight = null;
        } else {
            weight = joinedDrinkLog.getWeight();
        }
        return weight;
    }

    /**
     * This uses the same checks as the method above, but a missing log, a null weight or -1 falls
     * back to defaultValue. A real weight of 0 is still returned as 0.
     */
    @Exclude
    public static int getWeightSafely(@Nullable DrinkLog joinedDrinkLog, int defaultValue) {
        int weight;
        if (joinedDrinkLog == null || joinedDrinkLog.getWeight() == null || joinedDrinkLog.getWeight() == -1) {
            weight = defaultValue;
        } else {
            weight = joinedDrinkLog.getWeight();
        }
        return weight;
    }

    /**
     * Unlike the constructors, this stores the value exactly as given, with no midnight default.
     */
    @Exclude
    public void setDay(Long day) {
        this.day = day;
    }

    @PropertyName(WEIGHT_KEY)
    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    @PropertyName(MILLIS_OF_DAY_KEY)
    public Integer getMillisOfDay() {
        return millisOfDay;
    }

    @PropertyName(MILLIS_OF_DAY_KEY)
    public void setMillisOfDay(Integer millisOfDay) {
        this.millisOfDay = millisOfDay;
    }

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    public String getFromPartnerConnection() {
        return fromPartnerConnection;
    }

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    public void setFromPartnerConnection(String fromPartnerConnection) {
        this.fromPartnerConnection = fromPartnerConnection;
    }

    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    public ValueChange getPartnerConnectionResult() {
        return partnerConnectionResult;
    }

    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    public void setPartnerConnectionResult(ValueChange partnerConnectionResult) {
        this.partnerConnectionResult = partnerConnectionResult;
    }

    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    public HashMap<String, PartnerEntry> getPartnerConnectionSendStates() {
        return partnerConnectionSendStates;
    }

    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    public void setPartnerConnectionSendStates(HashMap<String, PartnerEntry> partnerConnectionSendStates) {
        this.partnerConnectionSendStates = partnerConnectionSendStates;
    }

    @Exclude
    public Long getDay() {
        return day;
    }

    @PropertyName(WEIGHT_KEY)
    public Integer getWeight() {
        return weight;
    }

    /**
     * The day is changed in place and this is returned, so the call can be chained right after
     * reading a record. A null argument is kept as null.
     */
    @Exclude
    public DrinkLog withDay(@Nullable Long day) {
        this.day = day;
        return this;
    }
}
