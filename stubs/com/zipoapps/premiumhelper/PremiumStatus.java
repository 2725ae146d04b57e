// Stand-in for ZipoApps PremiumHelper's purchase status (billing, not served): answers unpaid; only a test may set paid.
package com.zipoapps.premiumhelper;

public final class PremiumStatus {

    private static volatile boolean premiumForTest;

    private PremiumStatus() {
    }

    /** True only after a test's own {@link #setPremiumForTest(boolean)} call with true. */
    public static boolean hasActivePurchase() {
        return premiumForTest;
    }

    /** For tests only: nothing in the app, no start, setting or date calls this. */
    public static void setPremiumForTest(boolean premium) {
        premiumForTest = premium;
    }
}
