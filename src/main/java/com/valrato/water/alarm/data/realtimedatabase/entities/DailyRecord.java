/*
 * Holds one day's drinking target as a Firebase Realtime Database record. The target is split into
 * weight-and-age, lifestyle and weather parts plus their sum, and each has a flag stored under a
 * short key. The day is kept out of the record and held as the epoch millis of the start of that
 * day. Amounts may be null; the flag getters report null as false, and getSumAmountSafely replaces
 * a missing or non-positive sum with a default target. recalculateSumAmount rebuilds the sum from
 * the three parts, counting missing ones as 0.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import units.AmountConverter;
import units.UnitSystem;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import org.joda.time.DateTime;

public class DailyRecord {

    public static final String WEIGHT_AND_AGE_AMOUNT_KEY = "wgt";
    public static final String WEIGHT_AND_AGE_IS_STATIC_KEY = "wgtS";
    public static final String LIFESTYLE_AMOUNT_KEY = "lfstl";
    public static final String LIFESTYLE_IS_STATIC_KEY = "lfstlS";
    public static final String SUM_AMOUNT_KEY = "sm";
    public static final String SUM_AMOUNT_IS_STATIC_KEY = "smS";
    public static final String WEATHER_AMOUNT_KEY = "wtr";
    public static final String WEATHER_IS_STATIC_KEY = "wtrS";

    /**
     * Epoch millis of the start of the day, set by the constructors or the withDay and setDay
     * methods; it is never serialised.
     */
    @Exclude
    private Long day; // nullable
    @PropertyName(WEIGHT_AND_AGE_AMOUNT_KEY)
    private Long weightAndAgeAmount; // nullable
    @PropertyName(WEIGHT_AND_AGE_IS_STATIC_KEY)
    private Boolean weightAndAgeIsStatic; // nullable
    @PropertyName(LIFESTYLE_AMOUNT_KEY)
    private Long lifestyleAmount; // nullable
    @PropertyName(LIFESTYLE_IS_STATIC_KEY)
    private Boolean lifestyleIsStatic; // nullable
    @PropertyName(WEATHER_AMOUNT_KEY)
    private Long weatherAmount; // nullable
    @PropertyName(WEATHER_IS_STATIC_KEY)
    private Boolean weatherIsStatic; // nullable
    @PropertyName(SUM_AMOUNT_KEY)
    private Long sumAmount; // nullable
    @PropertyName(SUM_AMOUNT_IS_STATIC_KEY)
    private Boolean sumAmountIsStatic; // nullable

    @SuppressWarnings("unused")
    public DailyRecord() {
    }

    /**
     * copyFrom must not be null here, since getDay is called on it, unlike the two-argument
     * constructor; the day is normalised again there.
     */
    public DailyRecord(DailyRecord copyFrom) {
        this(copyFrom, new DateTime(copyFrom.getDay()));
    }

    /**
     * A null copyFrom gives a record with only the day set. The flags are copied through the
     * primitive getters, so a null flag in the source becomes false in the copy.
     */
    public DailyRecord(DailyRecord copyFrom, DateTime day) {
        this(
                day,
                copyFrom == null ? null : copyFrom.getWeightAndAgeAmount(),
                copyFrom == null ? null : copyFrom.getWeightAndAgeIsStatic(),
                copyFrom == null ? null : copyFrom.getLifestyleAmount(),
                copyFrom == null ? null : copyFrom.getLifestyleIsStatic(),
                copyFrom == null ? null : copyFrom.getWeatherAmount(),
                copyFrom == null ? null : copyFrom.getWeatherIsStatic(),
                copyFrom == null ? null : copyFrom.getSumAmount(),
                copyFrom == null ? null : copyFrom.getSumAmountIsStatic()
        );
    }

    public DailyRecord(DateTime day, Long weightAndAgeAmount, Boolean weightAndAgeIsStatic, Long lifestyleAmount, Boolean lifestyleIsStatic, Long weatherAmount, Boolean weatherIsStatic, Long sumAmount, Boolean sumAmountIsStatic) {
        // A null day means the current time. The time is normalised through
        // withTimeAtStartOfDay().getMillis() before it is stored as a long.
        this.day = (day == null ? new DateTime() : day).withTimeAtStartOfDay().getMillis();
        this.weightAndAgeAmount = weightAndAgeAmount;
        this.weightAndAgeIsStatic = weightAndAgeIsStatic;
        this.lifestyleAmount = lifestyleAmount;
        this.lifestyleIsStatic = lifestyleIsStatic;
        this.sumAmount = sumAmount;
        this.sumAmountIsStatic = sumAmountIsStatic;
        this.weatherAmount = weatherAmount;
        this.weatherIsStatic = weatherIsStatic;
    }

    @PropertyName(LIFESTYLE_AMOUNT_KEY)
    public Long getLifestyleAmount() {
        return lifestyleAmount;
    }

    /**
     * A null flag reads as false, so a missing flag and false look alike to callers.
     */
    @PropertyName(LIFESTYLE_IS_STATIC_KEY)
    public boolean getLifestyleIsStatic() {
        return lifestyleIsStatic != null && lifestyleIsStatic;
    }

    @PropertyName(SUM_AMOUNT_KEY)
    public Long getSumAmount() {
        return sumAmount;
    }

    @PropertyName(SUM_AMOUNT_IS_STATIC_KEY)
    public boolean getSumAmountIsStatic() {
        return sumAmountIsStatic != null && sumAmountIsStatic;
    }

    @PropertyName(WEATHER_AMOUNT_KEY)
    public Long getWeatherAmount() {
        return weatherAmount;
    }

    @PropertyName(WEATHER_IS_STATIC_KEY)
    public boolean getWeatherIsStatic() {
        return weatherIsStatic != null && weatherIsStatic;
    }

    @PropertyName(WEIGHT_AND_AGE_AMOUNT_KEY)
    public Long getWeightAndAgeAmount() {
        return weightAndAgeAmount;
    }

    @PropertyName(WEIGHT_AND_AGE_IS_STATIC_KEY)
    public boolean getWeightAndAgeIsStatic() {
        return weightAndAgeIsStatic != null && weightAndAgeIsStatic;
    }

    @Exclude
    public long getWeightAndAgeAmount(long fallback) {
        return weightAndAgeAmount == null ? fallback : weightAndAgeAmount;
    }

    @Exclude
    public long getLifestyleAmount(long fallback) {
        return lifestyleAmount == null ? fallback : lifestyleAmount;
    }

    @Exclude
    public long getWeatherAmount(long fallback) {
        return weatherAmount == null ? fallback : weatherAmount;
    }

    @PropertyName(LIFESTYLE_AMOUNT_KEY)
    public void setLifestyleAmount(Long lifestyleAmount) {
        this.lifestyleAmount = lifestyleAmount;
    }

    @PropertyName(LIFESTYLE_IS_STATIC_KEY)
    public void setLifestyleIsStatic(Boolean lifestyleIsStatic) {
        this.lifestyleIsStatic = lifestyleIsStatic;
    }

    @PropertyName(SUM_AMOUNT_KEY)
    public void setSumAmount(Long sumAmount) {
        this.sumAmount = sumAmount;
    }

    @PropertyName(SUM_AMOUNT_IS_STATIC_KEY)
    public void setSumAmountIsStatic(Boolean sumAmountIsStatic) {
        this.sumAmountIsStatic = sumAmountIsStatic;
    }

    @PropertyName(WEATHER_AMOUNT_KEY)
    public void setWeatherAmount(Long weatherAmount) {
        this.weatherAmount = weatherAmount;
    }

    @PropertyName(WEATHER_IS_STATIC_KEY)
    public void setWeatherIsStatic(Boolean weatherIsStatic) {
        this.weatherIsStatic = weatherIsStatic;
    }

    @PropertyName(WEIGHT_AND_AGE_AMOUNT_KEY)
    public void setWeightAndAgeAmount(Long weightAndAgeAmount) {
        this.weightAndAgeAmount = weightAndAgeAmount;
    }

    @PropertyName(WEIGHT_AND_AGE_IS_STATIC_KEY)
    public void setWeightAndAgeIsStatic(Boolean weightAndAgeIsStatic) {
        this.weightAndAgeIsStatic = weightAndAgeIsStatic;
    }

    @Exclude
    public Long getDay() {
        return day;
    }

    @Exclude
    public DailyRecord withDay(DateTime day) {
        // Uses the same withTimeAtStartOfDay().getMillis() normalisation as the constructor, so
        // records made either way are keyed alike.
        return withDay(day.withTimeAtStartOfDay().getMillis());
    }

    @Exclude
    public DailyRecord withDay(long day) {
        this.day = day;
        return this;
    }

    @Exclude
    public void setDay(Long day) {
        this.day = day;
    }

    @Exclude
    public static long getDefaultDailyTargetNl(UnitSystem unitSystem) {
        return unitSystem == UnitSystem.US ? AmountConverter.PoundsConversion.poundsToNanoliters(70.0) : 2_000_000_000;
    }

    @Exclude
    public static long getSumAmountSafely(DailyRecord record, UserProfile profile) {
        return getSumAmountSafely(record, UserProfile.getUnitTypeSafely(profile));
    }

    @Exclude
    public static long getSumAmountSafely(DailyRecord record, UnitSystem unitSystem) {
        if (record == null || record.getSumAmount() == null || record.getSumAmount() <= 0) {
            return getDefaultDailyTargetNl(unitSystem);
        } else {
            return AmountConverter.convertForUnit(unitSystem, record.getSumAmount());
        }
    }

    @Exclude
    public void recalculateSumAmount(UnitSystem unitSystem) {
        // Sum of all parts, each converted for the unit system
        long targetDaily_Nl = AmountConverter.convertForUnit(unitSystem, getWeightAndAgeAmount(0));
        targetDaily_Nl += AmountConverter.convertForUnit(unitSystem, getLifestyleAmount(0));
        targetDaily_Nl += AmountConverter.convertForUnit(unitSystem, getWeatherAmount(0));
        setSumAmount(targetDaily_Nl);
    }
}
