package target;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;

import org.joda.time.DateTime;

import achievements.AchievementState;
import app.lifestyle.LifestyleCategory;
import diary.DrinkLogView;
import units.AmountConverter;
import units.UnitSystem;
import weather.TemperatureLevel;

/**
 * Computes a day's target record from its inputs. {@link #record} starts as a copy of the day's
 * previous record, so its static parts (amounts the user fixed) are kept; callers may change it
 * and the inputs before {@link #build()}, which fills in every part that is not static:
 * <ul>
 * <li>weight and age: 40 ml per kg of body weight up to age 29, 35 ml from 30 to 55 (and when
 * the age is unknown), 30 ml above 55; plus 300 ml when pregnant and 700 ml when nursing. Without
 * a weight it is the unit system's default daily target;</li>
 * <li>lifestyle: a share of the weight and age part, -10 % inactive, 0 normal, +15 % active,
 * +30 % very active;</li>
 * <li>weather: a share of the weight and age part, 0 cold or normal, +10 % warm, +20 % hot;</li>
 * <li>sum: the parts added, unless the sum is static.</li>
 * </ul>
 * Amounts are in nanolitres on the unit system's grid (whole ml, or whole fl oz for US).
 */
public final class TargetEntryBuilder {

    public static final long PREGNANCY_AMOUNT = 300L * AmountConverter.NL_PER_ML;
    public static final long NURSING_AMOUNT = 700L * AmountConverter.NL_PER_ML;

    /** The day, at its start. */
    public final DateTime day;
    /** The record being built; a copy of the previous record for the day. */
    public final DailyRecord record;
    public UnitSystem unitSystem;
    /** Age in years; null or negative when unknown. */
    public Integer age;
    /** The weight entry in effect (weight in grams), or null. */
    public DrinkLog weight;
    public DayLifestyle lifestyle;
    public WeatherData weather;
    public PregnancyState pregnancy;
    public NursingState nursing;

    public TargetEntryBuilder(DateTime day, DailyRecord previous, UnitSystem unitSystem, Integer age,
            DrinkLog weight, DayLifestyle lifestyle, WeatherData weather, PregnancyState pregnancy,
            NursingState nursing) {
        // A null day means today; the time is cut to the start of the day, so every part refers to
        // midnight.
        this.day = (day == null ? new DateTime() : day).withTimeAtStartOfDay();
        this.record = new DailyRecord(previous, this.day);
        this.unitSystem = unitSystem;
        this.age = age;
        this.weight = weight;
        this.lifestyle = lifestyle;
        this.weather = weather;
        this.pregnancy = pregnancy;
        this.nursing = nursing;
    }

    public TargetEntryBuilder(AchievementState day, DailyRecord previous, UnitSystem unitSystem,
            Integer age, DrinkLog weight, DayLifestyle lifestyle, WeatherData weather,
            PregnancyState pregnancy, NursingState nursing) {
        this(day.day, previous, unitSystem, age, weight, lifestyle, weather, pregnancy, nursing);
    }

    /** The inputs of a diary day screen: its target, weight, lifestyle, weather and states. */
    public TargetEntryBuilder(AchievementState day, DrinkLogView host) {
        this(day.day, host.getDailyRecord(), UserProfile.getUnitTypeSafely(host.getProfile()),
                UserProfile.getAgeSafely(host.getProfile()), host.getStats(), host.getCupList(),
                host.getCurrentEntry(), host.getPartnerInfo(), host.getUserSettings());
    }

    /** Fills in the parts that are not static and returns a copy of the record. */
    public DailyRecord build() {
        // Computed even when the part is static, so a value is at hand for the lookup below.
        long base = weightAndAgeAmount(unitSystem, DrinkLog.getWeightSafely(weight), age,
                PregnancyState.getPregnantSafely(pregnancy), NursingState.getNursingSafely(nursing));
        if (!record.getWeightAndAgeIsStatic()) {
            record.setWeightAndAgeAmount(base);
        }
        // the other parts are shares of the weight and age part in use, fixed or computed
        base = record.getWeightAndAgeAmount(base);
        if (!record.getLifestyleIsStatic()) {
            record.setLifestyleAmount(lifestyleAmount(unitSystem, base,
                    DayLifestyle.getLifestyleCategorySafely(lifestyle)));
        }
        if (!record.getWeatherIsStatic()) {
            record.setWeatherAmount(weatherAmount(unitSystem, base,
                    TemperatureLevel.getByCelsius(WeatherData.getCelsiusSafely(weather))));
        }
        // Runs last, after every part above is set, so the sum includes the new parts.
        if (!record.getSumAmountIsStatic()) {
            record.recalculateSumAmount(unitSystem);
        }
        // The caller gets its own record; later changes to this builder's record do not reach it.
        return new DailyRecord(record, day);
    }

    /**
     * The weight and age part; weightGrams null or not positive gives the default daily target.
     * Example: 70 kg at 40 years gives 70 * 35 ml = 2,450 ml.
     */
    public static long weightAndAgeAmount(UnitSystem unitSystem, Integer weightGrams, Integer age,
            boolean pregnant, boolean nursing) {
        long amount;
        if (weightGrams == null || weightGrams <= 0) {
            amount = DailyRecord.getDefaultDailyTargetNl(unitSystem);
        } else {
            // E.g. age 29 gives 40, 30 and 55 give 35, 56 gives 30; unknown gives 35.
            int mlPerKg = age == null || age < 0 ? 35 : age < 30 ? 40 : age <= 55 ? 35 : 30;
            // grams times ml per kg gives microlitres; times 1000 gives nanolitres
            amount = (long) weightGrams * mlPerKg * 1000L;
        }
        if (pregnant) {
            amount += PREGNANCY_AMOUNT;
        }
        if (nursing) {
            amount += NURSING_AMOUNT;
        }
        // Rounded onto the unit system's grid after the pregnancy and nursing amounts are added.
        return AmountConverter.convertForUnit(unitSystem, amount);
    }

    /** The lifestyle part for a weight and age part (see the class comment). */
    public static long lifestyleAmount(UnitSystem unitSystem, long base, LifestyleCategory category) {
        int percent;
        // A null category takes DEFAULT's percent.
        switch (category == null ? LifestyleCategory.DEFAULT : category) {
            case INACTIVE:
                percent = -10;
                break;
            case ACTIVE:
                percent = 15;
                break;
            case VERY_ACTIVE:
                percent = 30;
                break;
            default:
                percent = 0;
                break;
        }
        // Integer division truncates toward zero; e.g. 2,450 ml inactive gives -245 ml, then the
        // grid.
        return AmountConverter.convertForUnit(unitSystem, base * percent / 100);
    }

    /** The weather part for a weight and age part (see the class comment). */
    public static long weatherAmount(UnitSystem unitSystem, long base, TemperatureLevel level) {
        int percent;
        // A null level takes DEFAULT's percent.
        switch (level == null ? TemperatureLevel.DEFAULT : level) {
            case WARM:
                percent = 10;
                break;
            case HOT:
                percent = 20;
                break;
            default:
                percent = 0;
                break;
        }
        // E.g. 2,450 ml and WARM gives 245 ml, HOT 490 ml.
        return AmountConverter.convertForUnit(unitSystem, base * percent / 100);
    }
}
