package weather;

/**
 * Turns a forecast service's icon name into the name the app stores with the weather (wtr/ic)
 * and picks its drawables by (DarkSkyUtils.getWeatherDrawable24dp/64dp): the words are joined by
 * '_' instead of '-', e.g. "partly-cloudy-day" becomes "partly_cloudy_day".
 */
public final class WeatherIconMapper {

    private WeatherIconMapper() {
    }

    /** The app's icon name, or null for none. */
    public static String toIconName(String forecastIcon) {
        // Blank names give null, so no empty icon name is stored.
        if (forecastIcon == null || forecastIcon.trim().isEmpty()) {
            return null;
        }
        // Only hyphens change; case and other characters stay as given.
        return forecastIcon.trim().replace('-', '_');
    }
}
