package types;

/**
 * How far an amount has come towards the amount asked for, in bands of percent, each with the
 * colour it is shown in.
 */
public enum TargetLevel {
    LOW(0, 0xFFE53935),
    MEDIUM(50, 0xFFFB8C00),
    HIGH(80, 0xFF7CB342),
    REACHED(100, 0xFF43A047);

    /** Lowest percent of the band. */
    public final int minPercent;
    /** ARGB colour of the band. */
    public final int color;

    TargetLevel(int minPercent, int color) {
        this.minPercent = minPercent;
        this.color = color;
    }

    /** The band holding the percent; below 0 counts as LOW. */
    public static TargetLevel forPercent(int percent) {
        TargetLevel level = LOW;
        // values() runs in declaration order with rising minPercent, so the last band reached
        // wins: 85 gives HIGH and 150 stays REACHED.
        for (TargetLevel candidate : values()) {
            if (percent >= candidate.minPercent) {
                level = candidate;
            }
        }
        return level;
    }
}
