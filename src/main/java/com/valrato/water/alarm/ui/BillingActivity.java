package com.valrato.water.alarm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zipoapps.premiumhelper.PremiumHelper;

import core.AppContext;

/**
 * Base of the paywall screens: starts billing and tells the screen, on the main thread, when it is
 * ready, when the owned tiers may have changed and how a purchase ended. The store here is the
 * billing stand-in: it serves no prices and no purchase completes (it answers cancelled). The
 * callbacks do nothing here unless said; a screen overrides those it uses. A screen starts billing
 * with initPurchases (ProActivity) or setupBilling (the discount screen), which differ only in the
 * callbacks the screen hears: once ready, onPurchasesReady, whose default is the setupBilling
 * sequence (refreshPrices, bindUnlockButton, onPurchaseStateChanged, onAfterSetup).
 */
public class BillingActivity extends AppCompatActivity {

    /** The screen's name in logs. */
    public final String screenName;

    /**
     * Main-looper handler: every billing callback runs on the UI thread, and onDestroy clears
     * whatever is still queued.
     */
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
        // Read before ready, so refreshPurchases reports only changes made after billing started.
        lastPremium = PremiumHelper.getInstance().hasActivePurchase();
        billingHandler.post(() -> {
            // The post may run after the screen closed; this keeps callbacks off a finishing or
            // destroyed activity.
            if (isFinishing() || isDestroyed()) return;
            // Set before the callbacks, so a refreshPurchases made from inside onPurchasesReady
            // already takes effect.
            purchasesReady = true;
            onPurchasesReady();
            // Once ready nothing is running, so idle follows right away.
            onPurchaseIdle();
        });
    }

    /** Same as initPurchases. */
    public void setupBilling() {
        initPurchases();
    }

    /** Same as refreshPurchases: a change of the owned tiers calls onPurchaseStateChanged. */
    public void refreshBilling() {
        refreshPurchases();
    }

    /** Re-reads the owned tiers once billing is ready; a change calls onEntitlementsChanged. */
    public void refreshPurchases() {
        // Before ready a refresh is dropped, not queued; the first state comes from
        // onPurchasesReady.
        if (!purchasesReady) return;
        boolean premium = PremiumHelper.getInstance().hasActivePurchase();
        // Only a change calls back; repeated refreshes with the same state stay silent.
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

    /** Same as getPrice. */
    @Nullable
    public String getSkuPrice(String sku) {
        return getPrice(sku);
    }

    /** Whether the screen shows a control to close it; the discount offer has none. */
    public boolean isCloseable() {
        return true;
    }

    /**
     * Starts buying the sku. The store serves no product, so the purchase ends unsuccessful:
     * onPurchaseFinished(sku, false) on the main thread.
     */
    public void makePurchase(final String sku) {
        billingHandler.post(() -> {
            if (isFinishing() || isDestroyed()) return;
            // Always unsuccessful, so the default path ends in onPurchaseCancelled.
            onPurchaseFinished(sku, false);
        });
    }

    @Override
    protected void onDestroy() {
        // Pending posts are dropped, so none reaches a destroyed screen.
        billingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The system saves an activity's state through the one-argument form only (the two-argument
     * one is for persistable activities), so it hands on to the two-argument form, where the
     * paywalls add their keys.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        onSaveInstanceState(outState, null);
    }

    /** Saves the views and fragments; a screen adds its own keys after calling this. */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @Nullable PersistableBundle outPersistentState) {
        // Must be the one-argument super: the framework's two-argument form calls
        // onSaveInstanceState(Bundle), which here leads back to this method and would recurse.
        super.onSaveInstanceState(outState);
    }

    /** Billing is ready: prices and owned tiers can be read. By default, setupBilling's sequence. */
    public void onPurchasesReady() {
        refreshPrices();
        bindUnlockButton();
        tellPurchaseState();
        onAfterSetup();
    }

    /** Prices can be read (getSkuPrice): the screen shows them. */
    public void refreshPrices() {
    }

    /** Billing is ready: the screen's unlock button may start its action now. */
    public void bindUnlockButton() {
    }

    /** Calls onPurchaseStateChanged with the tiers owned now. */
    private void tellPurchaseState() {
        AppContext state = AppContext.getOrDefault();
        // The no-ads tier is owned when ads are not shown; arguments go NO-ADS, PRO, VIP.
        onPurchaseStateChanged(!state.showsAds(), state.isPro(), state.isVip());
    }

    /** The owned tiers: NO-ADS, PRO and VIP. */
    public void onPurchaseStateChanged(boolean activeBasic, boolean activePro, boolean activePremium) {
    }

    /** The setupBilling sequence is done. */
    public void onAfterSetup() {
    }

    /** A sku became available in the store or not; the stand-in store serves none: not called. */
    public void onSkuStateChanged(String skuId, boolean enabled) {
    }

    /** A purchase failed with this message; the stand-in store never fails, it cancels. */
    public void onPurchaseError(String error) {
    }

    /** A purchase ended without going through. */
    public void onPurchaseCancelled() {
    }

    /** No purchase is running. */
    public void onPurchaseIdle() {
    }

    /** The owned tiers changed. By default, onPurchaseStateChanged with the tiers now owned. */
    public void onEntitlementsChanged() {
        tellPurchaseState();
    }

    /**
     * A purchase ended; successful tells whether it went through. By default, an unsuccessful one
     * calls onPurchaseCancelled.
     */
    public void onPurchaseFinished(String sku, boolean successful) {
        if (!successful) {
            // A successful purchase does nothing by default; a screen overrides this to react.
            onPurchaseCancelled();
        }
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
