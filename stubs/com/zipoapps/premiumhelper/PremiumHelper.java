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

    /** Source of the last premium offering asked for (the library's paywall is not shown here). */
    public volatile String lastOfferingSource;

    /** The library's paywall for a feature: here only the source is kept. */
    public void showPremiumOffering(android.app.Activity activity, String source) {
        lastOfferingSource = source;
    }

    /** An interstitial ad: no ad loads here, so nothing is shown. */
    public void showInterstitialAd(android.app.Activity activity) {
    }

    /** An interstitial ad when the next activity starts: no ad loads here. */
    public void showInterstitialAdOnNextActivity(android.app.Activity activity) {
    }

    /** The next return to the app shows no relaunch offer (same as {@code d_2.a()}). */
    public void ignoreNextAppStart() {
        d_2.a();
    }
}
