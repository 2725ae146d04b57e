package types;

/**
 * Where today's intake stands against the amount the reminder schedule asks for by now:
 * FIRST on schedule or ahead, SECOND behind by less than one reminder step, THIRD further behind.
 */
public enum StatusPosition {
    /**
     * Declared from best standing to worst; FIRST includes being ahead of schedule.
     */
    FIRST,
    SECOND,
    THIRD
}
