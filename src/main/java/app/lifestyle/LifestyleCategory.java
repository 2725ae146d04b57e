package app.lifestyle;

/**
 * How active the user is on a day; the id is what "lfstl" stores and the lifestyle chooser
 * passes.
 */
public enum LifestyleCategory {
    /**
     * The ids are stored, so changing one changes the meaning of days already saved.
     */
    INACTIVE(1),
    NORMAL(2),
    ACTIVE(3),
    VERY_ACTIVE(4);

    /** Used when no lifestyle is stored for the day. */
    public static final LifestyleCategory DEFAULT = NORMAL;

    public final int id;

    LifestyleCategory(int id) {
        this.id = id;
    }

    /**
     * Unknown ids give DEFAULT.
     */
    public static LifestyleCategory getById(int id) {
        // An unknown id, such as 0 or 5, gives NORMAL.
        for (LifestyleCategory category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return DEFAULT;
    }
}
