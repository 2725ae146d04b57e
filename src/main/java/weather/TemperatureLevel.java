package weather;

/**
 * Temperature bands that set the weather part of the daily target. Choosing a band by hand
 * stores its defaultCelsius as the day's temperature.
 */
public enum TemperatureLevel {
    /**
     * Integer.MIN_VALUE as the lower bound makes every temperature at least COLD.
     */
    COLD(10, Integer.MIN_VALUE),
    NORMAL(20, 15),
    WARM(27, 25),
    HOT(32, 30);

    /** Used when the day has no temperature. */
    public static final TemperatureLevel DEFAULT = NORMAL;

    /**
     * Each defaultCelsius lies in its own band, so a band chosen by hand maps back to itself.
     */
    public final int defaultCelsius;
    /** Lowest temperature in the band, in degrees Celsius. */
    private final int fromCelsius;

    TemperatureLevel(int defaultCelsius, int fromCelsius) {
        this.defaultCelsius = defaultCelsius;
        this.fromCelsius = fromCelsius;
    }

    /**
     * The band holding the temperature: below 15 COLD, 15 to 24 NORMAL, 25 to 29 WARM, from 30
     * HOT.
     */
    public static TemperatureLevel getByCelsius(int celsius) {
        TemperatureLevel level = COLD;
        for (TemperatureLevel candidate : values()) {
            // Bounds rise in declaration order and the last one met wins, so 27 gives WARM.
            if (celsius >= candidate.fromCelsius) {
                level = candidate;
            }
        }
        return level;
    }
}
