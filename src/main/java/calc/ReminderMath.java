package calc;

/**
 * Arithmetic of the drink reminders.
 */
public final class ReminderMath {

    private ReminderMath() {
    }

    /**
     * How much is still to drink today: the target less the amount drunk (both in the same unit,
     * nanolitres); zero or less once the target is reached.
     */
    public static long calculateRemaining(long intake, long target) {
        // Not clamped: an intake of 2.5 l against a target of 2 l gives minus 0.5 l.
        return target - intake;
    }
}
