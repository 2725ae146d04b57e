package stats;

import types.TargetLevel;

/**
 * Percent of an amount against a target, and its {@link TargetLevel} and colour.
 */
public final class ProgressCalculator {

    /**
     * No instances; every member is static.
     */
    private ProgressCalculator() {
    }

    /**
     * The amount in percent of the target, rounded down; e.g. 1,500 of 2,000 gives 75. A target
     * of 0 or less asks for nothing, which counts as 100.
     */
    public static int percentOf(long amount, long target) {
        if (target <= 0) {
            return 100;
        }
        // A negative amount counts as 0. The cap keeps a very large percent from wrapping when
        // cast to int; e.g. 30,000,000,000 of 1 gives Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, amount) * 100L / target);
    }

    /** Same as {@link #percentOf(long, long)}, for an intake against a goal. */
    public static int calculate(long intake, long goal) {
        return percentOf(intake, goal);
    }

    /** The level of a percent. */
    public static TargetLevel levelForPercent(int percent) {
        return TargetLevel.forPercent(percent);
    }

    /** Same as {@link #levelForPercent(int)}. */
    public static TargetLevel targetLevelFor(int percent) {
        return levelForPercent(percent);
    }

    /** The ARGB colour of a level; null counts as LOW. */
    public static int colorForLevel(TargetLevel level) {
        // The colour is read from the level itself, so every level must carry one.
        return (level == null ? TargetLevel.LOW : level).color;
    }

    /** Same as {@link #colorForLevel(TargetLevel)}. */
    public static int levelOf(TargetLevel level) {
        return colorForLevel(level);
    }
}
