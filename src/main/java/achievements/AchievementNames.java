package achievements;

/**
 * Achievement tables: the counts of days with the goal reached that unlock an achievement (one
 * per achievement image, ic_1 to ic_39), and the counts at which the achievement level rises.
 */
public final class AchievementNames {

    /** Day counts that unlock achievement 1 to 39, ascending. */
    public static final int[] ACHIEVEMENT_GOALS = {
            1, 2, 3, 4, 5, 6, 7, 10, 14, 21,
            25, 30, 40, 50, 60, 75, 90, 100, 125, 150,
            175, 200, 250, 300, 365, 400, 450, 500, 550, 600,
            650, 700, 730, 800, 900, 1000, 1095, 1460, 1825};
    /**
     * The same array object as ACHIEVEMENT_GOALS, so a write through either name shows through the
     * other.
     */
    public static final int[] goalThresholds = ACHIEVEMENT_GOALS;

    /**
     * Level i is held while the count is below LEVEL_THRESHOLDS[i]; 0 never is, so levels start
     * at 1.
     */
    public static final int[] LEVEL_THRESHOLDS = {0, 1, 7, 30, 100, 200, 365, 730};
    public static final int[] levelThresholds = LEVEL_THRESHOLDS;

    /** Level once the count has reached the last threshold. */
    public static final int TOP_LEVEL = LEVEL_THRESHOLDS.length;
    /**
     * This is 8, one past the last index of LEVEL_THRESHOLDS.
     */
    public static final int maxLevel = TOP_LEVEL;

    private AchievementNames() {
    }

    /**
     * Analytics id for a count: "achievement_<n>" when it unlocks achievement n, otherwise
     * "goals_<count>".
     */
    public static String idForGoals(int goalsReached) {
        for (int i = 0; i < ACHIEVEMENT_GOALS.length; i++) {
            // The table is ascending with no repeats, so at most one entry matches.
            if (ACHIEVEMENT_GOALS[i] == goalsReached) {
                // Indices start at 0 and achievements at 1: a count of 10 sits at index 7 and
                // gives "achievement_8".
                return "achievement_" + (i + 1);
            }
        }
        // A count between entries (e.g. 8), or zero or less, gives "goals_8" and the like.
        return "goals_" + goalsReached;
    }

    /** Same as idForGoals. */
    public static String idOf(int goalsReached) {
        return idForGoals(goalsReached);
    }
}
