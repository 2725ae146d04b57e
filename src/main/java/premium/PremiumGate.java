package premium;

import android.app.Activity;

import com.zipoapps.premiumhelper.PremiumHelper;

/**
 * The app's calls into PremiumHelper: the premium offering for a feature (source names the place
 * it was asked from) and interstitial ads at navigation points, which paying users never see.
 */
public final class PremiumGate {

    private PremiumGate() {
    }

    /** Shows the premium offering; source names the place, e.g. "statistic-dashboard-export". */
    public static void show(Activity activity, String source) {
        if (activity == null) {
            return;
        }
        PremiumHelper.getInstance().showPremiumOffering(activity, source);
    }

    /** Same as {@link #show(Activity, String)}. */
    public static void showUpgrade(Activity activity, String source) {
        show(activity, source);
    }

    /** Same as {@link #show(Activity, String)}. */
    public static void showPremium(Activity activity, String source) {
        show(activity, source);
    }

    /**
     * Set when a drink was just logged on the intake screen: the next {@link #check(Activity)}
     * shows nothing and clears it.
     */
    public static volatile boolean skipNext = false;

    /** A navigation point (a diary page selected, the intake screen opened): an interstitial. */
    public static void check(Activity activity) {
        // Checked before the null and purchase checks, so a logged drink always uses up exactly
        // one navigation point, even one that would show nothing.
        if (skipNext) {
            skipNext = false;
            return;
        }
        // Paying users get no interstitial, and a null activity has nothing to show on.
        if (activity == null || PremiumHelper.getInstance().hasActivePurchase()) {
            return;
        }
        PremiumHelper.getInstance().showInterstitialAd(activity);
    }

    /** Same as {@link #check(Activity)}: a screen opened from the settings is a navigation point. */
    public static void onActivityCreated(Activity activity) {
        check(activity);
    }

    /** The activity is about to finish: an interstitial on the next activity. */
    public static void onLeave(Activity activity) {
        // Same rule as check: nothing for paying users or a null activity.
        if (activity == null || PremiumHelper.getInstance().hasActivePurchase()) {
            return;
        }
        PremiumHelper.getInstance().showInterstitialAdOnNextActivity(activity);
    }

    /** Same as {@link #onLeave(Activity)}. */
    public static void onActivityClosing(Activity activity) {
        onLeave(activity);
    }

    /**
     * An export is handed to another app (a chooser or viewer): returning from it is no app start
     * that should show the relaunch offer.
     */
    public static void recordExport() {
        // The return from the other app is then not counted as an app start.
        PremiumHelper.getInstance().ignoreNextAppStart();
    }
}
