package types;

/**
 * How drink reminders are timed, stored as "rmdr/typ": 1 smart (by the amount still to drink),
 * 2 at a fixed interval.
 */
public enum ReminderType {
    SMART(1),
    INTERVAL(2);

    /** Used when no type is stored. */
    public static final ReminderType DEFAULT = SMART;

    public final int id;

    ReminderType(int id) {
        this.id = id;
    }

    /**
     * A null or unknown id gives DEFAULT.
     */
    public static ReminderType getById(Integer id) {
        if (id != null) {
            for (ReminderType type : values()) {
                // The Integer id is unboxed here; the null check above keeps a missing id from
                // throwing.
                if (type.id == id) {
                    return type;
                }
            }
        }
        return DEFAULT;
    }
}
