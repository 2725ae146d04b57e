package parsers;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;

/**
 * Reads a wtr/&lt;day&gt; entry (the day's weather) into WeatherData.
 */
public final class WeatherReader {

    private WeatherReader() {
    }

    /**
     * The entity of the snapshot's day entry, its day taken from the entry's key; null when there
     * is no entry.
     */
    public static WeatherData parse(DataSnapshot snapshot) {
        DataSnapshot entry = DayEntry.find(snapshot);
        if (entry == null) {
            return null;
        }
        WeatherData weather = entry.getValue(WeatherData.class);
        if (weather != null) {
            weather.setDay(DayEntry.day(entry));
        }
        return weather;
    }
}
