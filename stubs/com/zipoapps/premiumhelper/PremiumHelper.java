// Stand-in for ZipoApps PremiumHelper (billing, not served): answers unpaid; only a test may set paid (PremiumStatus).
package com.zipoapps.premiumhelper;

public class PremiumHelper {

    private static PremiumHelper instance;

    private final Analytics analytics = new Analytics();
    private final RemoteConfig remoteConfig = new RemoteConfig();

    protected PremiumHelper() {
    }

    /** One shared helper; the obfuscated name {@code e_2.a_2.a()} returns the same object. */
    public static synchronized PremiumHelper getInstance() {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /** Always false here: see {@link PremiumStatus}. */
    public boolean hasActivePurchase() {
        return PremiumStatus.hasActivePurchase();
    }
}
