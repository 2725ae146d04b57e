package forecast;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;

/**
 * What a weather sync saved for today: the new automatic weather and the day's target computed
 * with it; both are null when nothing was saved.
 */
public final class WeatherResult {

    /** Today's new weather (wtr), or null. */
    public final WeatherData weather;
    /** Today's target with the new weather's part (trgt), or null. */
    public final DailyRecord target;

    /**
     * Both values are stored as given; either may be null.
     */
    public WeatherResult(WeatherData weather, DailyRecord target) {
        this.weather = weather;
        this.target = target;
    }
}
