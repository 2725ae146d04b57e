package core;

import com.revenuecat.purchases.Purchases;
import com.zipoapps.premiumhelper.PremiumHelper;

/**
 * The billing state the paywall reads: which tiers (NO-ADS, PRO, VIP) the user owns. It comes from
 * PremiumHelper's one premium flag, which unlocks every feature, so premium counts as the top tier
 * (VIP, which includes PRO and NO-ADS) and without it nothing is owned.
 */
public final class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    /**
     * Private: the one instance comes from get or getOrDefault.
     */
    private AppContext() {
    }

    /** The billing state; never null. */
    public static AppContext get() {
        return INSTANCE;
    }

    /** Same as {@link #get()}. */
    public static AppContext getOrDefault() {
        return INSTANCE;
    }

    /** Billing is set up: the RevenueCat client is configured (restore needs it). */
    public static boolean isInitialized() {
        return Purchases.isConfigured();
    }

    /** The user has an active premium purchase. */
    public boolean isPremium() {
        // Asked anew on each call; this class keeps no copy of the flag.
        return PremiumHelper.getInstance().hasActivePurchase();
    }

    /** Premium includes VIP. */
    public boolean isVip() {
        return isPremium();
    }

    /** Premium includes PRO. */
    public boolean isPro() {
        return isPremium();
    }

    /** Ads show unless premium (which includes NO-ADS). */
    public boolean showsAds() {
        // With one flag, NO-ADS, PRO and VIP are all owned or all not owned.
        return !isPremium();
    }

    /**
     * Whether this sku was bought. PremiumHelper keeps one premium flag and no record per sku, so
     * no single sku (an upgrade or a discount sku) is known to be bought.
     */
    public boolean hasPurchased(String sku) {
        // Always false, whatever the sku, null included.
        return false;
    }
}
