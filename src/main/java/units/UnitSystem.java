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
     * Unknown ids give DEFAULT.
     */
    public static UnitSystem getById(int id) {
        for (UnitSystem unitSystem : values()) {
            if (unitSystem.id == id) {
                return unitSystem;
            }
        }
        return DEFAULT;
    }
}
