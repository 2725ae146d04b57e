package hydration;

/**
 * Two unrelated static members that share one class: the hydration factor of a drink, and the
 * package of the browser chosen to open Custom Tabs (remembered once it has been looked up).
 */
public final class HydrationCalculator {

    /** Browser package for Custom Tabs; null until it has been looked up, or when none fits. */
    public static String packageNameToUse;

    private HydrationCalculator() {
    }

    /**
     * The part of an amount that counts as water: factor 80 of 500,000,000 nl gives 400,000,000.
     */
    public static long applyFactor(int factorPercent, long amount) {
        // Dividing by 100.0 keeps the fraction; integer division would turn every factor below 100
        // into 0. Halves round up.
        return Math.round(amount * (factorPercent / 100.0));
    }
}
