package com.valrato.water.alarm.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zipoapps.premiumhelper.PremiumHelper;

/**
 * Base of the paywall screens: starts billing and tells the screen, on the main thread, when it is
 * ready, when the owned tiers may have changed and how a purchase ended. The store here is the
 * billing stand-in: it serves no prices and no purchase completes (it answers cancelled). The
 * callbacks do nothing here; a screen overrides those it uses.
 */
public class BillingActivity extends AppCompatActivity {

    /** The screen's name in logs. */
    public final String screenName;

    public final Handler billingHandler = new Handler(Looper.getMainLooper());

    /** Set once billing is ready (initPurchases answered). */
    public boolean purchasesReady = false;

    /** The premium state last told to the screen; a change calls onEntitlementsChanged. */
    public boolean lastPremium;

    public BillingActivity(String screenName) {
        this.screenName = screenName;
    }

    /** Starts billing; onPurchasesReady follows on the main thread. */
    public void initPurchases() {
        lastPremium = PremiumHelper.getInstance().hasActivePurchase();
        billingHandler.post(() -> {
            if (isFinishing() || isDestroyed()) return;
            purchasesReady = true;
            onPurchasesReady();
            onPurchaseIdle();
        });
    }

    /** Re-reads the owned tiers once billing is ready; a change calls onEntitlementsChanged. */
    public void refreshPurchases() {
        if (!purchasesReady) return;
        boolean premium = PremiumHelper.getInstance().hasActivePurchase();
        if (premium != lastPremium) {
            lastPremium = premium;
            onEntitlementsChanged();
        }
    }

    /** The store's formatted price of the sku, or null when the store serves none (always here). */
    @Nullable
    public String getPrice(String sku) {
        return null;
    }

    /**
     * Starts buying the sku. The store serves no product, so the purchase ends unsuccessful:
     * onPurchaseFinished(sku, false) on the main thread.
     */
    public void makePurchase(final String sku) {
        billingHandler.post(() -> {
            if (isFinishing() || isDestroyed()) return;
            onPurchaseFinished(sku, false);
        });
    }

    @Override
    protected void onDestroy() {
        billingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Billing is ready: prices and owned tiers can be read. */
    public void onPurchasesReady() {
    }

    /** No purchase is running. */
    public void onPurchaseIdle() {
    }

    /** The owned tiers changed. */
    public void onEntitlementsChanged() {
    }

    /** A purchase ended; successful tells whether it went through. */
    public void onPurchaseFinished(String sku, boolean successful) {
    }

    /** A purchase or restore gave the user a tier. */
    public void onPurchaseSucceeded(boolean withContributionIncluded, boolean isUpgradePurchased,
                                             boolean isVipPurchased) {
    }

    /** A restore failed with this message. */
    public void onRestoreFailed(String errMessage) {
    }

    /** A restore found no purchase. */
    public void onNothingToRestore() {
    }
}
