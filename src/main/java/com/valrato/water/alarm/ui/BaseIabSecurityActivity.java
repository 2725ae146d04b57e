/*
 * Connects an in-app billing client to a secured activity and reconciles what the store reports as
 * owned against AchievementStore. Billing setup starts from onPostStart. A successful setup
 * queries every known SKU, and the answer arrives in onPurchasesUpdated, which compares one flag
 * per SKU with the stored state and writes only the differences. The fields connecting, setupDone,
 * purchaseInProgress and pendingSku are shared by setupBilling, the setup callbacks and
 * launchPurchaseFlow: a purchase asked for before setup is ready is parked in pendingSku and
 * launched or failed once setup ends. A per-SKU integer map is saved to and restored from the
 * instance-state Bundle, and subclasses react to grouped entitlement changes through
 * onEntitlementsChanged.
 */
package com.valrato.water.alarm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrato.water.alarm.analytics.AnalyticsTracker;
import com.valrato.water.alarm.data.store.AchievementStore;
import com.valrato.water.alarm.data.store.AppComponent;
import com.valrato.water.alarm.iab.BillingClient;
import com.valrato.water.alarm.iab.Purchase;
import com.valrato.water.alarm.iab.PurchaseRecord;
import com.valrato.water.alarm.iab.impl.BillingClientImpl;
import com.valrato.water.alarm.share.util.ProductIds;
import com.valrato.water.alarm.util.AppInfo;
import com.valrato.water.alarm.util.BillingUtils;
import com.valrato.water.alarm.util.LogUtils;
import com.valrato.water.alarm.util.PermissionUtils;
import com.valrato.water.alarm.v4migration.MigrationUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Base activity that includes in-app billing functionality.
 *
 */
@SuppressWarnings("EmptyMethod")
public abstract class BaseIabSecurityActivity extends BaseSecurityActivity
        implements BillingClient.BillingListener {

    /** Used for logs. */
    protected static final String TAG = LogUtils.makeLogTag(BaseIabSecurityActivity.class);

    /** The in-app billing client. */
    private BillingClient billingClient;

    /** True while the billing client is connecting. */
    private boolean connecting = false;

    /** True if the setup was successful. */
    private boolean setupDone = false;

    /** Set to true when a purchase is in progress. */
    private boolean purchaseInProgress = false;

    /** Sku waiting to purchase once billing is setup. */
    private String pendingSku = null;

    /** How many times beginCheckout was called in this session, per product. */
    private HashMap<String, Integer> checkoutSessionCounts = new HashMap<>();

    /**
     * Hands the pin-code screen id to BaseSecurityActivity as is; this class keeps no copy of it.
     */
    public BaseIabSecurityActivity(String appBoxPinCodeScreenId) {
        super(appBoxPinCodeScreenId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs before any of the early returns below, so its setup happens
        // even when this method bails out.
        super.onCreate(savedInstanceState);

        // Both guards return before the restore step, so checkoutSessionCounts keeps the empty map
        // from its field initializer.
        if (!PermissionUtils.isAllowed(this, TAG)) {
            return;
        }

        if (AppInfo.shouldAbort(this)) {
            return;
        }

        // Counts are restored only when no migration is running and the component is not blocked;
        // otherwise the map stays empty and onSaveInstanceState writes none of its keys.
        if (!MigrationUtils.isMigrating(this) && !AppComponent.getInstance(this).isBlocked()) {
            // Starts from a fresh map, so nothing from the field initializer carries over into the
            // restored state.
            checkoutSessionCounts = new HashMap<>();
            if (savedInstanceState != null) {
                // Every known SKU gets an entry, read from a key built from the SKU and defaulting
                // to 0 when absent. For example, sku "vip" reads "beginvipCheckoutSessionCount".
                for (String sku : ProductIds.ALL_SKUS) {
                    checkoutSessionCounts.put(sku, savedInstanceState.getInt(
                            String.format("begin%sCheckoutSessionCount", sku), 0));
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The client is null when billing was disabled or setup never began, so there is nothing
        // to release in those cases.
        if (billingClient != null) {
            billingClient.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingClient != null) {
            // Forwards the result to the billing client so it can complete a purchase flow started
            // from this activity; this happens after the parent has seen it.
            billingClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key format that onCreate reads. SKUs with no map entry are skipped, so on
        // restore they fall back to the default of 0.
        for (String sku: ProductIds.ALL_SKUS) {
            Integer checkoutSessionCount = checkoutSessionCounts.get(sku);
            if (checkoutSessionCount != null) {
                outState.putInt(
                        String.format("begin%sCheckoutSessionCount", sku),
                        checkoutSessionCount);
            }
        }
        // The parent saves its own state after the count keys have been added to the same Bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostStart() {
        // Runs setup on every start with no SKU to buy. Because setupBilling assigns pendingSku
        // before it checks connecting, this also clears any SKU parked earlier, unless billing is
        // disabled.
        setupBilling(null);
    }

    /**
     * Sets up billing.
     */
    private void setupBilling(String skuToBuy) {
        // When billing is disabled nothing changes: no client is created and pendingSku keeps
        // whatever value it had.
        if (BillingUtils.isBillingDisabled()) {
            return;
        }
        // The SKU is stored before the connecting check, so a later call made during setup
        // replaces it. Launching "vip" and then "no_ads" while connecting leads to buying only
        // "no_ads" when setup finishes.
        pendingSku = skuToBuy;
        // A setup is already in flight; its onSetupFinished or onSetupFailed will act on the
        // pendingSku just stored.
        if (connecting) {
            return;
        }
        // The client is created once and reused on later starts. This activity is its listener, so
        // the callbacks below receive its results.
        if (billingClient == null) {
            billingClient = new BillingClientImpl();
            billingClient.setListener(this);
        }
        // Set before startSetup so that any call arriving while setup runs returns early instead
        // of starting a second setup.
        connecting = true;
        billingClient.startSetup(this);
    }

    @Override
    public void onSetupFinished() {
        // From here launchPurchaseFlow can reach the client directly instead of going back through
        // setupBilling.
        setupDone = true;
        connecting = false;
        // Asks for purchases of all known SKUs after each successful setup. The reply comes back
        // through onPurchasesUpdated.
        billingClient.queryPurchases(true, Arrays.asList(ProductIds.ALL_SKUS), null);

        // The parked purchase is launched now. It cannot loop back into setupBilling because the
        // client exists, connecting is false and setupDone is true. It can still be dropped if a
        // purchase is already in progress.
        if (pendingSku != null) {
            launchPurchaseFlow(pendingSku);
            pendingSku = null;
        }

    }

    @Override
    public void onSetupFailed(String reason) {
        // A failed setup leaves setupDone false, so the next launchPurchaseFlow call will try
        // setup again.
        setupDone = false;
        connecting = false;
        // A parked purchase is reported through onPurchaseFailed with code 102, which also clears
        // purchaseInProgress, and is then discarded.
        if (pendingSku != null) {
            onPurchaseFailed(pendingSku, reason, 102);
            pendingSku = null;
        }
    }

    /**
     * A cancel does not touch purchaseInProgress here; only onPurchaseSucceeded and
     * onPurchaseFailed reset it.
     */
    @Override
    public void onPurchaseCanceled(String sku) {
    }

    /**
     * Callback that notifies when a new list of purchases is available.
     *
     *
     * @param purchaseList the updated purchase list.
     * @param expiredSkuRecordList the purchase records whose details are stored.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchaseList, List<PurchaseRecord> expiredSkuRecordList) {
        // Updates that arrive while the activity is not resumed, or before the store is
        // initialized, are dropped whole, record details included. The next setup from onPostStart
        // queries purchases again.
        if (!isResumed()) {
            return;
        }
        if (!AchievementStore.isInitialized()) {
            return;
        }

        // Store the purchase record details
        if (expiredSkuRecordList != null && expiredSkuRecordList.size() > 0) {
            // Each record is written to AppComponent under its SKU. Null records and records with
            // an empty SKU are skipped. An empty order id or token, or a time of zero or less,
            // leaves the stored value for that field unchanged.
            for (PurchaseRecord entitlement : expiredSkuRecordList) {
                if (entitlement == null || TextUtils.isEmpty(entitlement.getSku())) {
                    continue;
                }
                // Order id
                if (!TextUtils.isEmpty(entitlement.getOrderId())) {
                    AppComponent.getInstance(this).setOrderId(entitlement.getSku(), entitlement.getOrderId());
                }
                // Purchase time
                if (entitlement.getPurchaseTime() > 0) {
                    AppComponent.getInstance(this).setPurchaseTime(entitlement.getSku(), entitlement.getPurchaseTime());
                }
                // Purchase token
                if (!TextUtils.isEmpty(entitlement.getPurchaseToken())) {
                    AppComponent.getInstance(this).setPurchaseToken(entitlement.getSku(), entitlement.getPurchaseToken());
                }
            }
        }

        // Every flag starts false, so any known SKU that is missing from purchaseList counts as
        // not owned, and the comparisons below will clear it in the store.
        boolean isNoAds = false;
        boolean isProOnly = false;
        boolean isProUpgrade = false;
        boolean isProDiscount10 = false;
        boolean isProDiscount20 = false;
        boolean isProDiscount30 = false;
        boolean isProDiscount40 = false;
        boolean isProDiscount50 = false;
        boolean isProDiscount60 = false;
        boolean isProDiscount70 = false;
        boolean isProDiscount80 = false;
        boolean isCuptheme_bubble = false;
        boolean isCuptheme_crunch = false;
        boolean isCuptheme_pinki = false;
        boolean isVIP = false;
        boolean isNoAdsToVip = false;
        boolean isProToVip = false;
        boolean isNoAdsDiscount10 = false;
        boolean isNoAdsDiscount20 = false;
        boolean isNoAdsDiscount30 = false;
        boolean isNoAdsDiscount40 = false;
        boolean isNoAdsDiscount50 = false;
        boolean isNoAdsDiscount60 = false;
        boolean isNoAdsDiscount70 = false;
        boolean isNoAdsDiscount80 = false;
        boolean isVipDiscount10 = false;
        boolean isVipDiscount20 = false;
        boolean isVipDiscount30 = false;
        boolean isVipDiscount40 = false;
        boolean isVipDiscount50 = false;
        boolean isVipDiscount60 = false;
        boolean isVipDiscount70 = false;
        boolean isVipDiscount80 = false;
        // purchaseList must not be null. Null and unknown SKUs are ignored, and a SKU listed twice
        // only sets its flag again.
        for (Purchase purchase : purchaseList) {
            if (purchase.getSku() == null) {
                continue;
            }
            switch (purchase.getSku()) {
                case "pro_discount_10":
                    isProDiscount10 = true;
                    break;
                case "pro_discount_20":
                    isProDiscount20 = true;
                    break;
                case "pro_discount_30":
                    isProDiscount30 = true;
                    break;
                case "pro_discount_40":
                    isProDiscount40 = true;
                    break;
                case "pro_discount_50":
                    isProDiscount50 = true;
                    break;
                case "pro_discount_60":
                    isProDiscount60 = true;
                    break;
                case "pro_discount_70":
                    isProDiscount70 = true;
                    break;
                case "pro_discount_80":
                    isProDiscount80 = true;
                    break;
                case "no_ads":
                    isNoAds = true;
                    break;
                case "pro_only":
                    isProOnly = true;
                    break;
                case "pro_upgrade":
                    isProUpgrade = true;
                    break;
                case "cuptheme_bubble":
                    isCuptheme_bubble = true;
                    break;
                case "cuptheme_crunch":
                    isCuptheme_crunch = true;
                    break;
                case "cuptheme_pinki":
                    isCuptheme_pinki = true;
                    break;
                case "vip":
                    isVIP = true;
                    break;
                case "no_ads_to_vip":
                    isNoAdsToVip = true;
                    break;
                case "pro_to_vip":
                    isProToVip = true;
                    break;
                case "no_ads_discount_10":
                    isNoAdsDiscount10 = true;
                    break;
                case "no_ads_discount_20":
                    isNoAdsDiscount20 = true;
                    break;
                case "no_ads_discount_30":
                    isNoAdsDiscount30 = true;
                    break;
                case "no_ads_discount_40":
                    isNoAdsDiscount40 = true;
                    break;
                case "no_ads_discount_50":
                    isNoAdsDiscount50 = true;
                    break;
                case "no_ads_discount_60":
                    isNoAdsDiscount60 = true;
                    break;
                case "no_ads_discount_70":
                    isNoAdsDiscount70 = true;
                    break;
                case "no_ads_discount_80":
                    isNoAdsDiscount80 = true;
                    break;
                case "vip_discount_10":
                    isVipDiscount10 = true;
                    break;
                case "vip_discount_20":
                    isVipDiscount20 = true;
                    break;
                case "vip_discount_30":
                    isVipDiscount30 = true;
                    break;
                case "vip_discount_40":
                    isVipDiscount40 = true;
                    break;
                case "vip_discount_50":
                    isVipDiscount50 = true;
                    break;
                case "vip_discount_60":
                    isVipDiscount60 = true;
                    break;
                case "vip_discount_70":
                    isVipDiscount70 = true;
                    break;
                case "vip_discount_80":
                    isVipDiscount80 = true;
                    break;
                default:
                    break;
            }
        }

        // These change flags fall into groups: pro_only, pro_upgrade, pro discounts and all VIP
        // SKUs share wasProUserItemChanged; no_ads and its discounts share wasNoAdsItemChanged;
        // each cup theme has its own flag.
        boolean wasProUserItemChanged = false;
        boolean wasNoAdsItemChanged = false;
        boolean wasCuptheme_pinkiChanged = false;
        boolean wasCuptheme_crunchChanged = false;
        boolean wasCuptheme_bubble = false;

        // One timestamp is shared by every setPurchased call in this pass.
        final long currentTime = System.currentTimeMillis();
        // Each block writes only when the owned state differs from the stored one. no_ads is read
        // through isNoAds() and the others through isPurchased(sku).
        if (isNoAds != AchievementStore.getInstance().isNoAds()) {
            AchievementStore.getInstance().setPurchased(this, "no_ads", isNoAds, currentTime);
            wasNoAdsItemChanged = true;
        }
        // pro_only counts toward the pro group, like the pro_upgrade and pro discount blocks that
        // follow.
        if (isProOnly != AchievementStore.getInstance().isProOnly()) {
            AchievementStore.getInstance().setPurchased(this, "pro_only", isProOnly, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProUpgrade != AchievementStore.getInstance().isPurchased("pro_upgrade")) {
            AchievementStore.getInstance().setPurchased(this, "pro_upgrade", isProUpgrade, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProDiscount10 != AchievementStore.getInstance().isPurchased("pro_discount_10")) {
            AchievementStore.getInstance().setPurchased(this, "pro_discount_10", isProDiscount10, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProDiscount20 != AchievementStore.getInstance().isPurchased("pro_discount_20")) {
            AchievementStore.getInstance().setPurchased(this, "pro_discount_20", isProDiscount20, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProDiscount30 != AchievementStore.getInstance().isPurchased("pro_discount_30")) {
            AchievementStore.getInstance().setPurchased(this, "pro_discount_30", isProDiscount30, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProDiscount40 != AchievementStore.getInstance().isPurchased("pro_discount_40")) {
            AchievementStore.getInstance().setPurchased(this, "pro_discount_40", isProDiscount40, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProDiscount50 != AchievementStore.getInstance().isPurchased("pro_discount_50")) {
            AchievementStore.getInstance().setPurchased(this, "pro_discount_50", isProDiscount50, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProDiscount60 != AchievementStore.getInstance().isPurchased("pro_discount_60")) {
            AchievementStore.getInstance().setPurchased(this, "pro_discount_60", isProDiscount60, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProDiscount70 != AchievementStore.getInstance().isPurchased("pro_discount_70")) {
            AchievementStore.getInstance().setPurchased(this, "pro_discount_70", isProDiscount70, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProDiscount80 != AchievementStore.getInstance().isPurchased("pro_discount_80")) {
            AchievementStore.getInstance().setPurchased(this, "pro_discount_80", isProDiscount80, currentTime);

            wasProUserItemChanged = true;
        }

        // The stored state is kept in a local before the write so it can be compared again further
        // down.
        boolean isCuptheme_bubbleActive = AchievementStore.getInstance().isPurchased("cuptheme_bubble");
        if (isCuptheme_bubble != isCuptheme_bubbleActive) {
            AchievementStore.getInstance().setPurchased(this, "cuptheme_bubble", isCuptheme_bubble, currentTime);
            wasCuptheme_bubble = true;

        }
        boolean isCrunchCupThemeActive = AchievementStore.getInstance().isPurchased("cuptheme_crunch");
        if (isCuptheme_crunch != isCrunchCupThemeActive) {
            AchievementStore.getInstance().setPurchased(this, "cuptheme_crunch", isCuptheme_crunch, currentTime);
            wasCuptheme_crunchChanged = true;

        }
        boolean isPinkiCupThemeActive = AchievementStore.getInstance().isPurchased("cuptheme_pinki");
        if (isCuptheme_pinki != isPinkiCupThemeActive) {
            AchievementStore.getInstance().setPurchased(this, "cuptheme_pinki", isCuptheme_pinki, currentTime);
            wasCuptheme_pinkiChanged = true;

        }

        // VIP, the two upgrade-to-VIP SKUs and the VIP discounts also set the pro group flag, so
        // onEntitlementsChanged reports pro and VIP changes together.
        if (isVIP != AchievementStore.getInstance().isPurchased("vip")) {
            AchievementStore.getInstance().setPurchased(this, "vip", isVIP, currentTime);

            wasProUserItemChanged = true;
        }
        if (isNoAdsToVip != AchievementStore.getInstance().isPurchased("no_ads_to_vip")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_to_vip", isNoAdsToVip, currentTime);

            wasProUserItemChanged = true;
        }
        if (isProToVip != AchievementStore.getInstance().isPurchased("pro_to_vip")) {
            AchievementStore.getInstance().setPurchased(this, "pro_to_vip", isProToVip, currentTime);

            wasProUserItemChanged = true;
        }
        if (isVipDiscount10 != AchievementStore.getInstance().isPurchased("vip_discount_10")) {
            AchievementStore.getInstance().setPurchased(this, "vip_discount_10", isVipDiscount10, currentTime);

            wasProUserItemChanged = true;
        }
        if (isVipDiscount20 != AchievementStore.getInstance().isPurchased("vip_discount_20")) {
            AchievementStore.getInstance().setPurchased(this, "vip_discount_20", isVipDiscount20, currentTime);

            wasProUserItemChanged = true;
        }
        if (isVipDiscount30 != AchievementStore.getInstance().isPurchased("vip_discount_30")) {
            AchievementStore.getInstance().setPurchased(this, "vip_discount_30", isVipDiscount30, currentTime);

            wasProUserItemChanged = true;
        }
        if (isVipDiscount40 != AchievementStore.getInstance().isPurchased("vip_discount_40")) {
            AchievementStore.getInstance().setPurchased(this, "vip_discount_40", isVipDiscount40, currentTime);

            wasProUserItemChanged = true;
        }
        if (isVipDiscount50 != AchievementStore.getInstance().isPurchased("vip_discount_50")) {
            AchievementStore.getInstance().setPurchased(this, "vip_discount_50", isVipDiscount50, currentTime);

            wasProUserItemChanged = true;
        }
        if (isVipDiscount60 != AchievementStore.getInstance().isPurchased("vip_discount_60")) {
            AchievementStore.getInstance().setPurchased(this, "vip_discount_60", isVipDiscount60, currentTime);

            wasProUserItemChanged = true;
        }
        if (isVipDiscount70 != AchievementStore.getInstance().isPurchased("vip_discount_70")) {
            AchievementStore.getInstance().setPurchased(this, "vip_discount_70", isVipDiscount70, currentTime);

            wasProUserItemChanged = true;
        }
        if (isVipDiscount80 != AchievementStore.getInstance().isPurchased("vip_discount_80")) {
            AchievementStore.getInstance().setPurchased(this, "vip_discount_80", isVipDiscount80, currentTime);

            wasProUserItemChanged = true;
        }

        // The discounted no-ads SKUs set the same group flag as plain no_ads.
        if (isNoAdsDiscount10 != AchievementStore.getInstance().isPurchased("no_ads_discount_10")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_discount_10", isNoAdsDiscount10, currentTime);

            wasNoAdsItemChanged = true;
        }
        if (isNoAdsDiscount20 != AchievementStore.getInstance().isPurchased("no_ads_discount_20")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_discount_20", isNoAdsDiscount20, currentTime);

            wasNoAdsItemChanged = true;
        }
        if (isNoAdsDiscount30 != AchievementStore.getInstance().isPurchased("no_ads_discount_30")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_discount_30", isNoAdsDiscount30, currentTime);

            wasNoAdsItemChanged = true;
        }
        if (isNoAdsDiscount40 != AchievementStore.getInstance().isPurchased("no_ads_discount_40")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_discount_40", isNoAdsDiscount40, currentTime);

            wasNoAdsItemChanged = true;
        }
        if (isNoAdsDiscount50 != AchievementStore.getInstance().isPurchased("no_ads_discount_50")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_discount_50", isNoAdsDiscount50, currentTime);

            wasNoAdsItemChanged = true;
        }
        if (isNoAdsDiscount60 != AchievementStore.getInstance().isPurchased("no_ads_discount_60")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_discount_60", isNoAdsDiscount60, currentTime);

            wasNoAdsItemChanged = true;
        }
        if (isNoAdsDiscount70 != AchievementStore.getInstance().isPurchased("no_ads_discount_70")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_discount_70", isNoAdsDiscount70, currentTime);

            wasNoAdsItemChanged = true;
        }
        if (isNoAdsDiscount80 != AchievementStore.getInstance().isPurchased("no_ads_discount_80")) {
            AchievementStore.getInstance().setPurchased(this, "no_ads_discount_80", isNoAdsDiscount80, currentTime);

            wasNoAdsItemChanged = true;
        }
        // These are recomputed from the locals read before the writes, so they give the same
        // values the theme blocks above already set.
        wasCuptheme_bubble = isCuptheme_bubble != isCuptheme_bubbleActive;
        wasCuptheme_crunchChanged = isCuptheme_crunch != isCrunchCupThemeActive;
        wasCuptheme_pinkiChanged = isCuptheme_pinki != isPinkiCupThemeActive;
        boolean wasAnyProUserItemChanged = wasProUserItemChanged;

        // The subclass is told only when at least one group changed and both the store and the
        // screen's data are loaded; otherwise the store keeps the writes but no callback fires. If
        // only cuptheme_crunch newly appears, the call is (false, false, false, true, false).
        if ((wasAnyProUserItemChanged || wasNoAdsItemChanged || wasCuptheme_bubble
                || wasCuptheme_crunchChanged || wasCuptheme_pinkiChanged)
                && AchievementStore.isLoaded() && isDataLoaded()) {
            onEntitlementsChanged(wasAnyProUserItemChanged, wasNoAdsItemChanged,
                    wasCuptheme_bubble, wasCuptheme_crunchChanged,
                    wasCuptheme_pinkiChanged);
        }
    }

    /**
     * Allows subclasses to customize the behavior of the functionality on entitlements changed.
     * @param isAnyProUser whether any pro or VIP entitlement changed.
     * @param isNoAds whether any no-ads entitlement changed.
     * @param isCuptheme_bubble whether the bubble cup theme entitlement changed.
     * @param isCuptheme_crunch whether the crunch cup theme entitlement changed.
     * @param isCuptheme_pinki whether the pinki cup theme entitlement changed.
     */
    protected void onEntitlementsChanged(boolean isAnyProUser, boolean isNoAds,
                                        boolean isCuptheme_bubble, boolean isCuptheme_crunch,
                                        boolean isCuptheme_pinki) {
    }

    /**
     * Launches purchase for no Ads upgrades.
     */
    protected void launchNoAdsPurchase(int source) {
        // The event is logged first, so it is recorded even if the launch is then parked or
        // dropped.
        AnalyticsTracker.getInstance(this).logNoAdsPurchase(this, source);
        launchPurchaseFlow("no_ads");
    }

    /**
     * Launches purchase flow.
     *
     * It also logs purchase analytics event.
     * If this method doesn't meet your needs, log the event with {@link AnalyticsTracker} manually,
     * then call {@link #launchPurchaseFlow(String)}.
     *
     * @param sku SKU
     * @param source Source
     * @param is25DiscountDeal      Flag shows is buying discount deal.
     * @param isMostPopularDeal     Flag shows is buying most popular deal.
     */
    protected void launchPurchaseWithAnalytics(String sku, int source, boolean is25DiscountDeal, boolean isMostPopularDeal) {
        // The event is logged before the launch, whether or not the launch goes ahead.
        AnalyticsTracker.getInstance(this).logPurchase(this, sku, source, is25DiscountDeal, isMostPopularDeal);
        launchPurchaseFlow(sku);
    }

    /**
     * The elapsed value sent is the current time minus expiryTime. For an expiry 1000 ms ago it is
     * 1000; for a future expiry it is negative.
     */
    protected void launchPurchaseWithTiming(String sku, int source, int discountShownCount, boolean is50DiscountDeal, int timedProductDay, int timedProductPeriod, long expiryTime) {
        AnalyticsTracker.getInstance(this).logTimedPurchase(this, sku, source, discountShownCount, is50DiscountDeal, timedProductDay, timedProductPeriod, System.currentTimeMillis() - expiryTime);
        launchPurchaseFlow(sku);
    }
    /**
     * Launches purchase flow for a specified sku.
     * If billing is not set up yet, sets it up first and buys the sku afterwards.
     */
    protected void launchPurchaseFlow(String sku) {
        // An empty SKU throws here. A null SKU fails on the isEmpty call itself.
        if (sku.isEmpty()) {
            throw new RuntimeException("launchPurchaseFlow - sku is empty");
        }
        // While the client is missing, connecting or not set up, the SKU is parked and setup is
        // started. When billing is disabled, setupBilling returns first and the request is
        // silently lost.
        if (billingClient == null || connecting || !setupDone) {
            // retry setup.
            setupBilling(sku);
            return;
        }
        // Don't mess up two purchase operations at once.
        if (purchaseInProgress) {
            // A second purchase made while one is running is dropped, not queued.
            return;
        }

        // Launch purchase flow.
        purchaseInProgress = true;
        // The flag is set before this call, so any launch attempted during the flow is rejected
        // until a success or failure callback resets it.
        billingClient.launchPurchaseFlow(this, sku);
    }


    @Override
    public void onPurchaseSucceeded(Purchase purchase) {
        // Clearing the flag allows the next launchPurchaseFlow call. Entitlements are updated by
        // onPurchasesUpdated, not here.
        purchaseInProgress = false;
    }

    @Override
    public void onPurchaseFailed(String sku, String message, int errorCode) {
        // Clearing the flag also covers failed setups reported from onSetupFailed, so a retry is
        // possible.
        purchaseInProgress = false;
    }

}
