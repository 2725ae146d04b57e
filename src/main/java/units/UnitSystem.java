package units;

/**
 * The unit system the user shows amounts in. The id is what the database stores (profile "unit",
 * cup "unit") and what intents carry ("goal_calc_unit", "quickgoal.unit"): 1 is metric, 2 is US.
 */
public enum UnitSystem {
    METRIC(1),
    US(2);

    /** Used when the profile has no unit stored yet. */
    public static final UnitSystem DEFAULT = METRIC;

    public final int id;

    UnitSystem(int id) {
        this.id = id;
    }

    /**
     * The unit system usual in the locale's country: US for the United States, Liberia and
     * Myanmar, metric elsewhere. Used when nothing was chosen yet (first use).
     */
    public static UnitSystem getDefault(java.util.Locale locale) {
        // A null locale gives an empty country and so metric.
        String country = locale == null ? "" : locale.getCountry();
        // Locale.getCountry gives upper-case ISO 3166 codes, which match these literals.
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return US;
        }
        return METRIC;
    }

    /**
     * Unknown ids give DEFAULT.
     */
    public static UnitSystem getById(int id) {
        // A stored 0 or any other unknown id falls back to metric.
        for (UnitSystem unitSystem : values()) {
            if (unitSystem.id == id) {
                return unitSystem;
            }
        }
        return DEFAULT;
    }
}
