/*
 * Shows a paywall with three tiers, no-ads, pro and vip, as swipeable ViewPager2 pages, plus a row
 * of three price tiles and one unlock button. onCreate reads launch state from the saved bundle or
 * the intent, builds all three page fragments at once, styles the starting page and logs a launch
 * event. When billing reports ready, onPurchasesReady fills in prices, wires the unlock button and
 * can start a restore. updatePriceViews derives each page's owned state and each tile's text from
 * the entitlements in AppContext. An unlock tap picks a product id from the owned tier and the
 * current page, logs begin_checkout and calls makePurchase; purchaseInProgress blocks further taps
 * until a purchase callback clears it.
 */
package com.valrato.water.alarm.ui.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.ActivityLauncher;
import com.valrato.water.alarm.ui.BillingActivity;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.components.pageindicator.UnderlinePageIndicator;
import com.revenuecat.purchases.Purchases;

import analytics.Analytics;

import campaign.PurchaseSkuConfig;

import core.AppContext;
import settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.CloseClickListener;
import listeners.RestoreCallback;

import logging.LogUtils;

import propage.DialogDismissListener;
import propage.DialogOkListener;
import propage.ProPageFragment;
import propage.SkuResolver;

import androidx.core.widget.ImageViewCompat;

public class ProActivity extends BillingActivity {

    /**
     * Section code used when the intent carries none; sectionName maps its value 0 to "home".
     */
    public static final int defaultSection;

    static {
        defaultSection = 0;
        LogUtils.makeLogTag("ProActivity");
    }

    /**
     * Turns a section code into its analytics label for the launch_pro and begin_checkout events.
     * Codes 0 to 10 have fixed labels; any other code returns the fallback, so sectionName(11,
     * "empty") gives "empty".
     */
    public static String sectionName(final int section, final String fallback) {
        switch (section) {
            case 1: return "unlimited_diary";
            case 2: return "advanced_statistics";
            case 3: return "no_ads";
            case 4: return "weather";
            case 5: return "hydration_factor";
            case 6: return "fast_intake";
            case 7: return "more_widgets";
            case 8: return "data_export";
            case 9: return "pro_discount_campaign";
            case 10: return "vip";
            case 0: return "home";
            default: return fallback;
        }
    }

    /**
     * Convenience form with no campaign sku config and no restore request.
     */
    public static Intent createIntent(final Context context, final int section, final int caller) {
        return createIntentWithSku(context, section, caller, null, false);
    }

    /**
     * Builds the launch intent. onCreate reads the "pro.restore", "pro.section" and "pro.caller"
     * extras back, but only when there is no saved instance state.
     */
    public static Intent createIntentWithSku(@NonNull final Context context,
                                             final int section, final int caller,
                                             @Nullable final PurchaseSkuConfig skuConfig,
                                             final boolean requestRestore) {
        Intent intent = new Intent(context, ProActivity.class);
        intent.putExtra("pro.restore", requestRestore);
        intent.putExtra("pro.section", section);
        intent.putExtra("pro.caller", caller);

        // The sku extras are written only for a non-null config; onCreate reads them back through
        // PurchaseSkuConfig.parseFromIntent.
        if (skuConfig != null) {
            skuConfig.addToIntent(intent);
        }
        return intent;
    }

    /**
     * Pager adapter that hands out fragment instances built up front instead of creating a new one
     * per position. Because the activity keeps those instances, it can reach a live page through
     * getPageFragment and push sku config and purchase state into it.
     */
    public static class ProPagerAdapter extends FragmentStateAdapter {
        public final List<ProPageFragment> pages;

        /**
         * Holds the caller's list by reference, so onDestroy clearing pages empties the list that
         * was passed in.
         */
        public ProPagerAdapter(@NonNull FragmentActivity activity, @NonNull List<ProPageFragment> pages) {
            super(activity);
            this.pages = pages;
        }

        /**
         * Safe lookup used by every page-update helper. It returns null for a position outside the
         * list, for example -1 or 3 with three pages, and all callers check for null before using
         * the result.
         */
        public static ProPageFragment getPageFragment(@NonNull ProPagerAdapter adapter, int position) {
            if (adapter.pages != null && position < adapter.pages.size() && position >= 0)
                return adapter.pages.get(position);
            return null;
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance as is. There is no bounds check, because ViewPager2 only
            // asks for positions below getItemCount.
            return pages.get(position);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }

    /**
     * Whether ads are already removed. It is saved across recreation, refreshed from entitlements
     * in onPurchasesReady and reported as purchased_no_ads in begin_checkout.
     */
    public boolean purchasedNoAds = false;
    /**
     * Section code from the launch intent. It picks the starting page in onCreate and fills the
     * launch_pro_section analytics field.
     */
    public int section;
    /**
     * Caller code, -1 when none. It is passed to ActivityLauncher.getCallerName for analytics and
     * checked in onBackPressed to decide where back goes.
     */
    public int caller = -1;
    /**
     * Number of manual swipes counted by pageChangeListener; it is kept across recreation through
     * the saved bundle.
     */
    public int swipeCount = 0;
    /**
     * Campaign discount configuration. It can come from the intent or the saved state, or be
     * resolved later in onPurchasesReady, and it decides which discounted product ids are priced
     * and bought.
     */
    public @Nullable PurchaseSkuConfig skuConfig;

    /**
     * onCreate replaces this with the current time before any read. It is the base for
     * seconds_until_begin_checkout.
     */
    public long startupMillis = -5364666000000L;

    public ViewPager2 pager;
    public UnderlinePageIndicator indicator;
    public ImageButton closeButton;

    /**
     * The unlock button gets its click listener only in onPurchasesReady, so tapping it does
     * nothing before billing is ready.
     */
    public View unlockButton;
    public TextView unlockTitle, unlockSubtitle;

    /**
     * Tile 1 belongs to page 0 (no-ads), tile 2 to page 1 (pro) and tile 3 to page 2 (vip). Each
     * tile shows its image when the tier is owned, a price in the title and a tier label or
     * discounted price in the subtitle.
     */
    public View pricePage1Layout;
    public ImageView pricePage1Image;
    public TextView pricePage1Title, pricePage1Subtitle;

    public View pricePage2Layout;
    public ImageView pricePage2Image;
    public TextView pricePage2Title, pricePage2Subtitle;

    public View pricePage3Layout;
    public ImageView pricePage3Image;
    public TextView pricePage3Title, pricePage3Subtitle;

    /**
     * Mirrors the pager position. onPageSelected and selectPage keep it updated.
     */
    public int currentItem = 0;

    /**
     * Progress dialog shown while a restore runs. Restore failure, nothing-to-restore and purchase
     * success each dismiss it.
     */
    public AlertDialog loadingDialog;

    /**
     * purchaseInProgress runs from an unlock tap until onPurchaseFinished or onPurchaseSucceeded,
     * and while it is set taps are ignored. restoreRequested makes onPurchasesReady start a
     * purchase restore.
     */
    public boolean
            purchaseInProgress = false,
            restoreRequested = false;

    /**
     * Passes this screen's tag to the BillingActivity constructor.
     */
    public ProActivity() {
        super("ProActivity");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);

        // Defaults first, so a value missing from both the saved bundle and the intent falls back
        // to these.
        section = defaultSection;
        caller = -1;
        skuConfig = null;
        swipeCount = 0;
        // Launch time for the checkout timing. A saved value replaces it below, so the elapsed
        // time spans a recreation.
        startupMillis = System.currentTimeMillis();

        // Saved state wins over the intent, so a recreated activity keeps its own counters and
        // restore flag instead of re-reading the launch extras.
        if (savedInstanceState != null) {
            purchasedNoAds = savedInstanceState.getBoolean("pro.purchasednoads", false);
            swipeCount = savedInstanceState.getInt("pro.swipecount", 0);
            startupMillis = savedInstanceState.getLong("pro.millisatstartup", System.currentTimeMillis());
            caller = savedInstanceState.getInt("pro.caller", -1);
            // Reads the keys that addToBundle writes in onSaveInstanceState.
            skuConfig = PurchaseSkuConfig.parseFromBundle(savedInstanceState);
            restoreRequested = savedInstanceState.getBoolean("pro.restore", false);
        } else if (getIntent() != null) {
            purchasedNoAds = getIntent().getBooleanExtra("pro.purchasednoads", false);
            section = getIntent().getIntExtra("pro.section", defaultSection);
            caller = getIntent().getIntExtra("pro.caller", -1);
            skuConfig = PurchaseSkuConfig.parseFromIntent(getIntent());
            restoreRequested = getIntent().getBooleanExtra("pro.restore", false);
        }

        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        closeButton = findViewById(R.id.close_button);

        unlockButton = findViewById(R.id.button_unlock);
        unlockTitle = findViewById(R.id.button_unlock_title);
        unlockSubtitle = findViewById(R.id.button_unlock_subtitle);

        pricePage1Layout = findViewById(R.id.pro_price_1_layout);
        pricePage1Image = findViewById(R.id.pro_price_1_image);
        pricePage1Title = findViewById(R.id.pro_price_1_title);
        pricePage1Subtitle = findViewById(R.id.pro_price_1_subtitle);

        pricePage2Layout = findViewById(R.id.pro_price_2_layout);
        pricePage2Image = findViewById(R.id.pro_price_2_image);
        pricePage2Title = findViewById(R.id.pro_price_2_title);
        pricePage2Subtitle = findViewById(R.id.pro_price_2_subtitle);

        pricePage3Layout = findViewById(R.id.pro_price_3_layout);
        pricePage3Image = findViewById(R.id.pro_price_3_image);
        pricePage3Title = findViewById(R.id.pro_price_3_title);
        pricePage3Subtitle = findViewById(R.id.pro_price_3_subtitle);

        // Tile titles start struck through; updatePriceViews then sets or clears the flag
        // depending on the price case.
        pricePage1Title.setPaintFlags(pricePage1Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        pricePage2Title.setPaintFlags(pricePage2Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Placeholder tier labels shown until prices arrive.
        pricePage1Subtitle.setText("ADS");
        pricePage2Subtitle.setText("PRO");
        pricePage3Subtitle.setText("VIP");

        // Section 10 ("vip") opens on the vip page and every other section opens on the pro page.
        // For example, section 3 ("no_ads") still starts on page 1.
        currentItem = (section == 10) ? 2 : 1;

        // Each page gets its index, an owned flag and a second flag taken from the tier below it.
        // Page 0 is owned when ads are off. Page 1 is owned when pro, with its second flag set
        // when ads are off. Page 2 is owned when vip, with its second flag set when pro.
        // getOrDefault is used because billing may not be initialised yet.
        List<ProPageFragment> pageFragments = new ArrayList<>();
        pageFragments.add(ProPageFragment.newInstance(0, !AppContext.getOrDefault().showsAds(), false, skuConfig));
        pageFragments.add(ProPageFragment.newInstance(1, AppContext.getOrDefault().isPro(), !AppContext.getOrDefault().showsAds(), skuConfig));
        pageFragments.add(ProPageFragment.newInstance(2, AppContext.getOrDefault().isVip(), AppContext.getOrDefault().isPro(), skuConfig));

        ProPagerAdapter adapter = new ProPagerAdapter(this, pageFragments);
        pager.setAdapter(adapter);

        // Jumps straight to the start page without smooth scrolling, before the callback is
        // registered. Because of that, onPageSelected doesn't fire for this jump, which is why
        // updatePageStyle is called by hand below.
        pager.setCurrentItem(currentItem, false);
        pager.registerOnPageChangeCallback(pageChangeListener);

        // The indicator's page is set before binding so it starts on the same page as the pager.
        indicator.currentPage = currentItem;
        indicator.setViewPager(pager);
        indicator.setFades(false);

        // Applies the tile, button and indicator styling for the start page, which the callback
        // missed.
        updatePageStyle(currentItem);

        // Tiles only switch pages; the unlock button is wired later, once billing is ready.
        pricePage1Layout.setOnClickListener(clickListener);
        pricePage2Layout.setOnClickListener(clickListener);
        pricePage3Layout.setOnClickListener(clickListener);

        closeButton.setOnClickListener(new CloseClickListener(this));

        // TRACK: launch event.
        final Analytics analytics = Analytics.getInstance(this);
        // Bumps the launch counter both in the settings object and under the "proLaunchCount"
        // preference key, for example from 4 to 5; apply() writes the preference asynchronously.
        AppSettings prefs = AppSettings.getInstance(this);
        int launchCount = prefs.getProLaunchCount() + 1;
        prefs.proLaunchCount = launchCount;
        prefs.preferences.edit().putInt("proLaunchCount", launchCount).apply();
        // The launch event carries the caller name, the section label, the common params and the
        // sku config params.
        Bundle launchParams = new Bundle();
        launchParams.putString("caller", ActivityLauncher.getCallerName(caller, "empty"));
        launchParams.putString("launch_pro_section", sectionName(section, "empty"));
        analytics.putCommonParams(this, launchParams);
        analytics.putSkuConfigParams(launchParams, skuConfig);
        analytics.logEvent("launch_pro", launchParams);

        // Starts billing setup; prices and the unlock button wait for onPurchasesReady.
        initPurchases();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the page callback and empties the adapter's fragment list so the pager no
        // longer holds the page instances.
        if (pager != null) {
            if (pageChangeListener != null)
                pager.unregisterOnPageChangeCallback(pageChangeListener);
            if (pager.getAdapter() != null)
                ((ProPagerAdapter) pager.getAdapter()).pages.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes purchases on every resume, so entitlements that changed while the screen was
        // hidden are picked up.
        refreshPurchases();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, @SuppressWarnings({"NullableProblems", "unused"}) PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Writes the same keys onCreate reads from savedInstanceState.
        outState.putBoolean("pro.purchasednoads", purchasedNoAds);
        outState.putInt("pro.swipecount", swipeCount);
        outState.putLong("pro.millisatstartup", startupMillis);
        outState.putInt("pro.caller", caller);
        // Sku config is saved only when present, matching how it is added to the intent.
        if (skuConfig != null) {
            skuConfig.addToBundle(outState);
        }
    }

    @Override
    public void onPurchasesReady() {
        // A config from the intent or saved state takes priority; the resolver is only asked when
        // none was given. AppContext.get is used because billing is ready at this point.
        if (skuConfig == null)
            skuConfig = SkuResolver.resolve(this, AppContext.get());

        // Derives the flag from entitlements, overriding any value carried in from the intent or
        // saved state.
        purchasedNoAds = !AppContext.get().showsAds();

        // update all views
        updatePriceViews();

        // The unlock button becomes active only now that prices and entitlements are known.
        unlockButton.setOnClickListener(clickListener);

        // A requested restore shows a progress dialog that cannot be cancelled. If AppContext
        // isn't initialised, it goes straight to onRestoreFailed, which dismisses the dialog;
        // otherwise the restore result is handed to RestoreCallback.
        if (restoreRequested) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setView(R.layout.dialog_progress);
            builder.setCancelable(false);
            loadingDialog = builder.create();
            loadingDialog.show();
            if (!AppContext.isInitialized()) {
                onRestoreFailed(getString(R.string.restore_purchase_failed));
            } else {
                Purchases.getSharedInstance().restorePurchases(new RestoreCallback(this));
            }
        }
    }

    @Override
    public void onPurchaseIdle() {
    }

    @Override
    public void onEntitlementsChanged() {
        // Any entitlement change recomputes page states and tile prices.
        updatePriceViews();
    }

    @Override
    public void onPurchaseFinished(String sku, boolean successful) {
        // The argument to setControlsEnabled means "should disable", so false here turns the
        // controls back on. A failed purchase also shows a toast.
        if (purchaseInProgress) {
            purchaseInProgress = false;
            setControlsEnabled(false);
        }
        if (!successful) {
            Toast.makeText(this, R.string.dialog_purchase_error_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchaseSucceeded(boolean withContributionIncluded,
                                    boolean isUpgradePurchased, boolean isVipPurchased) {
        // Clears the in-progress flag. Unlike onPurchaseFinished it doesn't re-enable controls
        // itself; updatePriceViews below does that through setControlsEnabled(purchaseInProgress).
        if (purchaseInProgress) {
            purchaseInProgress = false;
        }

        // now dismiss loading
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // update all prices by hiding/showing titles and prices
        updatePriceViews();

        // Picks the thank-you dialog from the highest tier now owned: vip, then pro, then no-ads.
        // The message text and the sku passed to the dialog depend on which product was bought.
        // For example, a user who owned no-ads and bought "pro_only" gets the pro branch with sku
        // "pro_only". Each message ends with a space and one character built from a code point.
        if (AppContext.getOrDefault().isVip()) {
            String msg;
            if (AppContext.getOrDefault().hasPurchased("pro_to_vip")) {
                msg = getString(R.string.dialog_purchased_vip_only_message) + " " + new String(Character.toChars(128166));
            } else {
                msg = getString(R.string.dialog_purchased_vip_message) + " " + new String(Character.toChars(128166));
            }
            showPurchaseDialog("vip", getString(R.string.dialog_purchase_title), msg);
        } else if (AppContext.getOrDefault().isPro()) {
            String sku;
            String msg;
            if (AppContext.getOrDefault().hasPurchased("pro_only")) {
                sku = "pro_only";
                msg = getString(R.string.dialog_purchased_pro_message) + " " + new String(Character.toChars(128166));
            } else {
                sku = "pro_upgrade";
                msg = getString(R.string.dialog_purchased_pro_message) + " " + new String(Character.toChars(128166));
            }
            showPurchaseDialog(sku, getString(R.string.dialog_purchased_successful_title), msg);
        } else if (!AppContext.getOrDefault().showsAds()) {
            String msg = getString(R.string.dialog_purchased_no_ads) + " " + new String(Character.toChars(128166));
            showPurchaseDialog("no_ads", getString(R.string.dialog_purchased_successful_title), msg);
        }
    }

    @Override
    public void onRestoreFailed(String errMessage) {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        Toast.makeText(this, R.string.restore_purchase_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNothingToRestore() {
        // Dismisses the restore progress dialog and tells the user there was nothing to restore.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        Toast.makeText(this, R.string.nothing_to_restore, Toast.LENGTH_LONG).show();
    }

    // pass the sku configuration to a page fragment
    public final void setPageSku(int position, @Nullable PurchaseSkuConfig skuConfig) {
        if (pager != null && pager.getAdapter() != null) {
            ProPageFragment pageFragment = ProPagerAdapter.getPageFragment(((ProPagerAdapter) pager.getAdapter()), position);
            if (pageFragment == null) return;
            if (skuConfig != null)
                skuConfig.addToBundle(pageFragment.getArguments());
            else
                PurchaseSkuConfig.removeFromBundle(pageFragment.getArguments());
            pageFragment.setSkuConfig(skuConfig);
        }
    }

    // pass the purchase state to a page fragment
    public final void setPageState(int position, boolean includeContribution, boolean canUpgrade, boolean isVipPurchased) {
        if (pager != null && pager.getAdapter() != null) {
            ProPageFragment pageFragment = ProPagerAdapter.getPageFragment(((ProPagerAdapter) pager.getAdapter()), position);
            if (pageFragment == null) return;
            if (pageFragment.getArguments() != null) {
                pageFragment.getArguments().putBoolean("arg_pro_page_purchased", includeContribution);
                pageFragment.getArguments().putBoolean("arg_pro_page_upgrade", canUpgrade);
                pageFragment.getArguments().putBoolean("arg_pro_page_included_feat_purchased", isVipPurchased);
            }
            pageFragment.setPurchaseState(includeContribution, canUpgrade, isVipPurchased);
        }
    }

    public final void updatePriceViews() {
        // Runs before the readiness check, so the controls always match purchaseInProgress even
        // when billing isn't initialised.
        setControlsEnabled(purchaseInProgress); // evaluate by status if purchase running
        // Without an initialised AppContext, entitlements and prices are unknown, so pages and
        // tiles keep whatever they last showed.
        if (!AppContext.isInitialized()) return; // jump out if billing is not ready

        // Four cases, checked from the highest tier down: vip, pro, no-ads only, nothing owned.
        // Each case sets every page's state, every page's sku config and all three tiles, so no
        // view keeps state from an earlier case.
        if (AppContext.get().isVip()) { // vip includes pro and no-ads
            // mark all pages as purchased
            setPageState(0, true, false, false);
            setPageState(1, true, false, false);
            setPageState(2, true, false, false);

            // remove the configuration because won't be able to purchase anything
            setPageSku(0, null);
            setPageSku(1, null);
            setPageSku(2, null);

            // An owned tier shows its image and hides and clears the price title.
            pricePage1Image.setVisibility(View.VISIBLE);
            pricePage1Title.setVisibility(View.GONE);
            pricePage1Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            pricePage1Title.setText(null);
            pricePage1Subtitle.setText("ADS");

            pricePage2Image.setVisibility(View.VISIBLE);
            pricePage2Title.setVisibility(View.GONE);
            pricePage2Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            pricePage2Title.setText(null);
            pricePage2Subtitle.setText("PRO");

            pricePage3Image.setVisibility(View.VISIBLE);
            pricePage3Title.setVisibility(View.GONE);
            pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            pricePage3Title.setText(null);
            pricePage3Subtitle.setText("VIP");
        } else if (AppContext.get().isPro()) {
            // pro purchased, only the vip upgrade is left
            setPageState(0, true, false, false);
            setPageState(1, true, false, false);
            setPageState(2, false, true, true);

            // remove sku configuration from page fragments
            setPageSku(0, null); setPageSku(1, null); setPageSku(2, null);

            pricePage1Image.setVisibility(View.VISIBLE);
            pricePage1Title.setVisibility(View.GONE);
            pricePage1Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            pricePage1Title.setText(null);
            pricePage1Subtitle.setText("ADS");

            pricePage2Image.setVisibility(View.VISIBLE);
            pricePage2Title.setVisibility(View.GONE);
            pricePage2Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            pricePage2Title.setText(null);
            pricePage2Subtitle.setText("PRO");

            // Price of the pro-to-vip upgrade. When it is null or empty, both image and title are
            // hidden and the tile shows only its label.
            String priceVipUpgradePrice = getPrice("pro_to_vip");
            if (!TextUtils.isEmpty(priceVipUpgradePrice)) {
                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.VISIBLE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(priceVipUpgradePrice);
                pricePage3Subtitle.setText("VIP");
            } else {
                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.GONE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(null);
                pricePage3Subtitle.setText("VIP");
            }
        } else if (!AppContext.get().showsAds()) {
            // mark no-ads purchased, leaving others unpurchased
            setPageState(0, true, false, false);
            setPageState(1, false, true, true);
            setPageState(2, false, true, false);

            // remove sku configuration from page fragments
            setPageSku(0, null);
            setPageSku(1, null);
            setPageSku(2, null);

            pricePage1Image.setVisibility(View.VISIBLE);
            pricePage1Title.setVisibility(View.GONE);
            pricePage1Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            pricePage1Title.setText(null);
            pricePage1Subtitle.setText("ADS");

            // Upgrade prices for the two tiers still open; each is shown only when non-empty.
            String priceUpgradePrice = getPrice("pro_only");
            String priceVipUpgradePrice = getPrice("no_ads_to_vip");

            if (!TextUtils.isEmpty(priceUpgradePrice)) {
                pricePage2Image.setVisibility(View.GONE);
                pricePage2Title.setVisibility(View.VISIBLE);
                pricePage2Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage2Title.setText(priceUpgradePrice);
                pricePage2Subtitle.setText("PRO");
            } else {
                pricePage2Image.setVisibility(View.GONE);
                pricePage2Title.setVisibility(View.GONE);
                pricePage2Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage2Title.setText(null);
                pricePage2Subtitle.setText("PRO");
            }

            if (!TextUtils.isEmpty(priceVipUpgradePrice)) {
                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.VISIBLE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(priceVipUpgradePrice);
                pricePage3Subtitle.setText("VIP");
            } else {
                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.GONE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(null);
                pricePage3Subtitle.setText("VIP");
            }
        } else {
            // nothing purchased yet
            setPageState(0, false, false, false);
            setPageState(1, false, false, false);
            setPageState(2, false, false, false);

            String priceNoAds = getPrice("no_ads");
            String priceUpgrade = getPrice("pro_upgrade");
            String priceVip = getPrice("vip");

            // True only when all three base prices are non-empty; one missing price drops the
            // whole row out of the full-price cases.
            boolean containsFullPrice = (!TextUtils.isEmpty(priceNoAds) && !TextUtils.isEmpty(priceUpgrade) &&
                    !TextUtils.isEmpty(priceVip));

            // discount campaign prices, if a sku configuration is present
            boolean validSkuConfig = (skuConfig != null && !TextUtils.isEmpty(skuConfig.getSku()));
            String discountedNoAds = (validSkuConfig) ? getPrice(skuConfig.getNoAdsSkuFromPercent()) : null;
            String discountedUpgrade = (validSkuConfig) ? getPrice(skuConfig.getProSkuFromPercent()) : null;
            String discountedVip = (validSkuConfig) ? getPrice(skuConfig.getVipSkuFromPercent()) : null;
            // Aliases kept so the discount label can differ from the price; for now they are the
            // discounted prices themselves.
            String discountedNoAdsTitle = discountedNoAds;
            String discountedUpgradeTitle = discountedUpgrade;
            String discountedVipTitle = discountedVip;
            // True only when all three discounted prices are non-empty.
            boolean containsDiscountedPrice = (!TextUtils.isEmpty(discountedNoAds) &&
                    !TextUtils.isEmpty(discountedUpgrade) &&
                    !TextUtils.isEmpty(discountedVip));

            // Pages get the config only when it is valid, so they never show a campaign without a
            // usable sku.
            if (validSkuConfig) {
                setPageSku(0, skuConfig);
                setPageSku(1, skuConfig);
                setPageSku(2, skuConfig);
            } else {
                setPageSku(0, null);
                setPageSku(1, null);
                setPageSku(2, null);
            }

            // Case order: valid config with both price sets shows the full price struck through
            // and the discounted price as subtitle. Discounted prices alone show as plain titles.
            // A valid config without all discounted prices hides every title even when full prices
            // exist. No config with full prices shows plain titles. Anything else hides every
            // title. For example, with a valid config and no vip discount price,
            // containsDiscountedPrice is false, so the third case hides all three prices.
            if (validSkuConfig && containsDiscountedPrice && containsFullPrice) {
                // case: discount price with regular price available to present
                pricePage1Image.setVisibility(View.GONE);
                pricePage1Title.setVisibility(View.VISIBLE);
                pricePage1Title.setPaintFlags(pricePage1Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage1Title.setText(priceNoAds);
                pricePage1Subtitle.setText(discountedNoAdsTitle);

                pricePage2Image.setVisibility(View.GONE);
                pricePage2Title.setVisibility(View.VISIBLE);
                pricePage2Title.setPaintFlags(pricePage2Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage2Title.setText(priceUpgrade);
                pricePage2Subtitle.setText(discountedUpgradeTitle);

                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.VISIBLE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(priceVip);
                pricePage3Subtitle.setText(discountedVipTitle);
            } else if (validSkuConfig && containsDiscountedPrice) {
                // case: only the discounted prices are available
                pricePage1Image.setVisibility(View.GONE);
                pricePage1Title.setVisibility(View.VISIBLE);
                pricePage1Title.setPaintFlags(pricePage1Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage1Title.setText(discountedNoAdsTitle);
                pricePage1Subtitle.setText("ADS");

                pricePage2Image.setVisibility(View.GONE);
                pricePage2Title.setVisibility(View.VISIBLE);
                pricePage2Title.setPaintFlags(pricePage2Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage2Title.setText(discountedUpgradeTitle);
                pricePage2Subtitle.setText("PRO");

                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.VISIBLE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(discountedVipTitle);
                pricePage3Subtitle.setText("VIP");
            } else if (validSkuConfig) {
                // case: valid sku configuration present but no discounted prices available
                pricePage1Image.setVisibility(View.GONE);
                pricePage1Title.setVisibility(View.GONE);
                pricePage1Title.setPaintFlags(pricePage1Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage1Title.setText(null);
                pricePage1Subtitle.setText("ADS");

                pricePage2Image.setVisibility(View.GONE);
                pricePage2Title.setVisibility(View.GONE);
                pricePage2Title.setPaintFlags(pricePage2Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage2Title.setText(null);
                pricePage2Subtitle.setText("PRO");

                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.GONE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(null);
                pricePage3Subtitle.setText("VIP");
            } else if (containsFullPrice) {
                // case: regular price exists but no campaign is active
                pricePage1Image.setVisibility(View.GONE);
                pricePage1Title.setVisibility(View.VISIBLE);
                pricePage1Title.setPaintFlags(pricePage1Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage1Title.setText(priceNoAds);
                pricePage1Subtitle.setText("ADS");

                pricePage2Image.setVisibility(View.GONE);
                pricePage2Title.setVisibility(View.VISIBLE);
                pricePage2Title.setPaintFlags(pricePage2Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage2Title.setText(priceUpgrade);
                pricePage2Subtitle.setText("PRO");

                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.VISIBLE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(priceVip);
                pricePage3Subtitle.setText("VIP");
            } else {
                // case: no prices available at all
                pricePage1Image.setVisibility(View.GONE);
                pricePage1Title.setVisibility(View.GONE);
                pricePage1Title.setPaintFlags(pricePage1Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage1Title.setText(null);
                pricePage1Subtitle.setText("ADS");

                pricePage2Image.setVisibility(View.GONE);
                pricePage2Title.setVisibility(View.GONE);
                pricePage2Title.setPaintFlags(pricePage2Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage2Title.setText(null);
                pricePage2Subtitle.setText("PRO");

                pricePage3Image.setVisibility(View.GONE);
                pricePage3Title.setVisibility(View.GONE);
                pricePage3Title.setPaintFlags(pricePage3Title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                pricePage3Title.setText(null);
                pricePage3Subtitle.setText("VIP");
            }
        }
    }

    /**
     * true disables and false enables. It covers the unlock button, the three tiles and swiping,
     * and passes the flag to the current page fragment only.
     */
    public final void setControlsEnabled(final boolean shouldDisable) {
        unlockButton.setEnabled(!shouldDisable);
        pricePage1Layout.setEnabled(!shouldDisable);
        pricePage2Layout.setEnabled(!shouldDisable);
        pricePage3Layout.setEnabled(!shouldDisable);
        pager.setUserInputEnabled(!shouldDisable);

        if (pager != null && pager.getAdapter() != null) {
            ProPageFragment pageFragment = ProPagerAdapter
                    .getPageFragment(((ProPagerAdapter) pager.getAdapter()), pager.getCurrentItem());
            if (pageFragment != null)
                pageFragment.setPurchaseInProgress(shouldDisable);
        }
    }

    /**
     * Handles the unlock button and the three tiles. Only the unlock button can start a purchase.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A purchase is already running; the tap is dropped.
            if (purchaseInProgress) return;

            final int view = v.getId();
            if (view == R.id.button_unlock) {
                String purchaseData;
                // With no pager, -1 matches no page, so no product is chosen.
                int currentPagerItem = (pager == null) ? -1 : pager.getCurrentItem();

                // Product choice by owned tier and current page. Vip owned: nothing to buy. Pro
                // owned: only page 2, "pro_to_vip". No-ads owned: page 1 gives "pro_only", page 2
                // "no_ads_to_vip". Nothing owned: the base product, or with a valid config the
                // campaign product. For example, nothing owned, a valid config and page 1 gives
                // getProSkuFromPercent().
                if (AppContext.get().isVip()) {
                    purchaseData = null; // everything is purchased already
                } else if (AppContext.get().isPro()) {
                    if (currentPagerItem == 2) { // vip only
                        purchaseData = "pro_to_vip";
                    } else {
                        purchaseData = null;
                    }
                } else if (!AppContext.get().showsAds()) {
                    if (currentPagerItem == 1) { // upgrade
                        purchaseData = "pro_only";
                    } else if (currentPagerItem == 2) { // vip upgrade
                        purchaseData = "no_ads_to_vip";
                    } else {
                        purchaseData = null;
                    }
                } else {
                    boolean validSkuConfig = (skuConfig != null && !TextUtils.isEmpty(skuConfig.getSku()));
                    switch (currentPagerItem) {
                        case 0: // no ads
                            if (validSkuConfig) {
                                purchaseData = skuConfig.getNoAdsSkuFromPercent();
                            } else {
                                purchaseData = "no_ads";
                            }
                            break;
                        case 1:
                            if (validSkuConfig) {
                                purchaseData = skuConfig.getProSkuFromPercent();
                            } else {
                                purchaseData = "pro_upgrade";
                            }
                            break;
                        case 2:
                            if (validSkuConfig) {
                                purchaseData = skuConfig.getVipSkuFromPercent();
                            } else {
                                purchaseData = "vip";
                            }
                            break;
                        default:
                            purchaseData = null;
                            break;
                    }
                }

                // A null or empty product id means there is nothing to buy, so the tap does
                // nothing.
                if (purchaseData != null && !TextUtils.isEmpty(purchaseData)) {
                    // prevent multiple purchases at once
                    purchaseInProgress = true; setControlsEnabled(true);
                    // TRACK: begin checkout
                    final Analytics analytics = Analytics.getInstance(v.getContext());
                    Context context = v.getContext();
                    AppSettings prefs = AppSettings.getInstance(context);
                    // Per-product checkout counter, kept in a map that is created when first
                    // needed and in the preference "begin<id>CheckoutTotalCount", for example
                    // "beginvipCheckoutTotalCount" going from 2 to 3.
                    int checkoutCount = prefs.getBeginCheckoutTotalCount(purchaseData) + 1;
                    if (prefs.beginCheckoutTotalCounts == null) {
                        prefs.beginCheckoutTotalCounts = new HashMap<>();
                    }
                    prefs.beginCheckoutTotalCounts.put(purchaseData, checkoutCount);
                    prefs.preferences.edit().putInt(String.format("begin%sCheckoutTotalCount", purchaseData), checkoutCount).apply();
                    Bundle params = new Bundle();
                    // Readable analytics name for the product id; an id not listed below keeps
                    // "empty".
                    String itemName = "empty";
                    params.putString("caller", ActivityLauncher.getCallerName(caller, "empty"));
                    params.putString("launch_pro_section", sectionName(section, "empty"));
                    params.putString("item_id", purchaseData);
                    if (TextUtils.equals(purchaseData, "pro_upgrade")) {
                        itemName = "Full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_only")) {
                        itemName = "Upgrade from NO-ADS to full PRO";
                    } else if (TextUtils.equals(purchaseData, "no_ads")) {
                        itemName = "NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_discount_10")) {
                        itemName = "10% OFF full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_discount_20")) {
                        itemName = "20% OFF full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_discount_30")) {
                        itemName = "30% OFF full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_discount_40")) {
                        itemName = "40% OFF full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_discount_50")) {
                        itemName = "50% OFF full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_discount_60")) {
                        itemName = "60% OFF full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_discount_70")) {
                        itemName = "70% OFF full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "pro_discount_80")) {
                        itemName = "80% OFF full PRO with NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "vip")) {
                        itemName = "VIP with full PRO and NO-ADS";
                    } else if (TextUtils.equals(purchaseData, "no_ads_to_vip")) {
                        itemName = "Upgrade from NO-ADS to VIP";
                    } else if (TextUtils.equals(purchaseData, "pro_to_vip")) {
                        itemName = "Upgrade from PRO to VIP";
                    } else if (TextUtils.equals(purchaseData, "no_ads_discount_10")) {
                        itemName = "10% OFF NO ADS";
                    } else if (TextUtils.equals(purchaseData, "no_ads_discount_20")) {
                        itemName = "20% OFF NO ADS";
                    } else if (TextUtils.equals(purchaseData, "no_ads_discount_30")) {
                        itemName = "30% OFF NO ADS";
                    } else if (TextUtils.equals(purchaseData, "no_ads_discount_40")) {
                        itemName = "40% OFF NO ADS";
                    } else if (TextUtils.equals(purchaseData, "no_ads_discount_50")) {
                        itemName = "50% OFF NO ADS";
                    } else if (TextUtils.equals(purchaseData, "no_ads_discount_60")) {
                        itemName = "60% OFF NO ADS";
                    } else if (TextUtils.equals(purchaseData, "no_ads_discount_70")) {
                        itemName = "70% OFF NO ADS ";
                    } else if (TextUtils.equals(purchaseData, "no_ads_discount_80")) {
                        itemName = "80% OFF NO ADS";
                    } else if (TextUtils.equals(purchaseData, "vip_discount_10")) {
                        itemName = "10% OFF VIP";
                    } else if (TextUtils.equals(purchaseData, "vip_discount_20")) {
                        itemName = "20% OFF VIP";
                    } else if (TextUtils.equals(purchaseData, "vip_discount_30")) {
                        itemName = "30% OFF VIP";
                    } else if (TextUtils.equals(purchaseData, "vip_discount_40")) {
                        itemName = "40% OFF VIP";
                    } else if (TextUtils.equals(purchaseData, "vip_discount_50")) {
                        itemName = "50% OFF VIP";
                    } else if (TextUtils.equals(purchaseData, "vip_discount_60")) {
                        itemName = "60% OFF VIP";
                    } else if (TextUtils.equals(purchaseData, "vip_discount_70")) {
                        itemName = "70% OFF VIP ";
                    } else if (TextUtils.equals(purchaseData, "vip_discount_80")) {
                        itemName = "80% OFF VIP";
                    }
                    params.putString("item_name", itemName);
                    params.putInt("begin_checkout_total_count", AppSettings.getInstance(context).getBeginCheckoutTotalCount(purchaseData));
                    params.putBoolean("purchased_no_ads", purchasedNoAds);
                    // Swipe count and selected section are always logged as -1 in this event.
                    params.putInt("manual_swipe_count", -1);
                    params.putInt("selected_pro_section", -1);
                    // Whole seconds since startupMillis: for example 12500 ms becomes 12.5 and the
                    // int cast truncates it to 12.
                    params.putInt("seconds_until_begin_checkout", (int) ((System.currentTimeMillis() - startupMillis) / 1000.0F));
                    analytics.putCommonParams(context, params);
                    analytics.logEvent("begin_checkout", params);
                    // start the purchase flow
                    makePurchase(purchaseData);
                }
            } else if (view == R.id.pro_price_1_layout) {
                // A tile tap moves to its page; the unlock button itself is not involved.
                selectPage(0);
            } else if (view == R.id.pro_price_2_layout) {
                selectPage(1);
            } else if (view == R.id.pro_price_3_layout) {
                selectPage(2);
            }
        }
    };

    /**
     * Cancelable result dialog. OK and cancel each pass the same sku to their own listener, so
     * both ways out know which product was reported.
     */
    public final void showPurchaseDialog(final String sku, final String title, final String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogOkListener(this, sku));
        builder.setOnCancelListener(new DialogDismissListener(this, sku));
        builder.create().show();
    }

    /**
     * Last scroll state seen, used to detect a drag followed by settling.
     */
    public int scrollState = ViewPager2.SCROLL_STATE_IDLE;
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        // Only a drag that turns into settling counts as a swipe. A programmatic move goes from
        // idle to settling and is not counted, and a negative count is reset to 0 before
        // incrementing.
        @Override
        public void onPageScrollStateChanged(int state) {
            // a drag followed by settling counts as a manual swipe
            if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING
                    && state == ViewPager2.SCROLL_STATE_SETTLING) {
                if (swipeCount < 0) swipeCount = 0;
                swipeCount++;
            }
            scrollState = state;
        }

        @Override
        public void onPageSelected(final int item) {
            // Keeps currentItem in step and restyles the tiles and button for the new page.
            currentItem = item;
            updatePageStyle(item);
        }
    };

    /**
     * Does nothing until the indicator is bound; otherwise it records the page and moves the
     * indicator to it.
     */
    public void selectPage(final int page) {
        if (indicator != null) { // check if indicator has been added
            currentItem = page;
            indicator.setCurrentItem(page);
        }
    }

    /**
     * Re-applies each page fragment's own stored sku, purchase and progress state, then styles the
     * tiles. The selected tile is fully opaque, coloured and not clickable; the others are half
     * transparent. Page 0 uses white, page 1 yellow and page 2 cyan.
     */
    public final void updatePageStyle(int position) {
        if (pager != null && pager.getAdapter() != null) {
            // re-apply the stored state to the selected page fragment
            ProPageFragment pageFragment = ProPagerAdapter
                    .getPageFragment(((ProPagerAdapter) pager.getAdapter()), position);
            if (pageFragment != null) {
                pageFragment.setSkuConfig(pageFragment.skuConfig);
                pageFragment.setPurchaseState(pageFragment.purchased, pageFragment.upgrade, pageFragment.includedFeaturePurchased);
                pageFragment.setPurchaseInProgress(pageFragment.purchaseInProgress);
            }
        }

        pricePage1Layout.setClickable(position != 0);
        pricePage1Layout.setFocusable(position != 0);
        pricePage1Image.setAlpha((position == 0) ? 1.0f : 0.5f);
        ImageViewCompat.setImageTintList(pricePage1Image, ColorStateList.valueOf(Color.WHITE));
        // 0x80FFFFFF is white with alpha 0x80, about half opacity, used for tiles that are not
        // selected.
        pricePage1Title.setTextColor((position == 0) ? Color.WHITE : 0x80FFFFFF);
        pricePage1Subtitle.setTextColor((position == 0) ? Color.WHITE : 0x80FFFFFF);

        pricePage2Layout.setClickable(position != 1);
        pricePage2Layout.setFocusable(position != 1);
        pricePage2Image.setAlpha((position == 1) ? 1.0f : 0.5f);
        ImageViewCompat.setImageTintList(pricePage2Image, ColorStateList.valueOf((position == 1) ? Color.YELLOW : Color.WHITE));
        pricePage2Title.setTextColor((position == 1) ? Color.YELLOW : 0x80FFFFFF);
        pricePage2Subtitle.setTextColor((position == 1) ? Color.YELLOW : 0x80FFFFFF);

        pricePage3Layout.setClickable(position != 2);
        pricePage3Layout.setFocusable(position != 2);
        pricePage3Image.setAlpha((position == 2) ? 1.0f : 0.5f);
        ImageViewCompat.setImageTintList(pricePage3Image, ColorStateList.valueOf((position == 2) ? Color.CYAN : Color.WHITE));
        pricePage3Title.setTextColor((position == 2) ? Color.CYAN : 0x80FFFFFF);
        pricePage3Subtitle.setTextColor((position == 2) ? Color.CYAN : 0x80FFFFFF);

        // style the unlock button and indicator for the selected page
        switch (position) {
            case 0:
                unlockButton.setBackgroundResource(R.drawable.selector_button_round_white);
                indicator.setSelectedColor(Color.WHITE);
                if (!AppContext.getOrDefault().showsAds()) {
                    // no-ads already purchased
                    unlockTitle.setText(R.string.get_pro_feature_no_ads_badge_owned);
                    unlockSubtitle.setText(R.string.get_pro_upgrade_already_owned);
                    unlockButton.setClickable(false);
                    unlockButton.setFocusable(false);
                } else {
                    unlockTitle.setText(R.string.nav_title_no_ads);
                    unlockSubtitle.setText(R.string.pro_purchase_button_description);
                    unlockButton.setClickable(true);
                    unlockButton.setFocusable(true);
                }
                break;
            case 1:
                unlockButton.setBackgroundResource(R.drawable.selector_button_round_yellow);
                indicator.setSelectedColor(Color.YELLOW);
                if (AppContext.getOrDefault().isPro()) {
                    // pro already purchased
                    unlockTitle.setText(R.string.get_pro_feature_no_ads_badge_owned);
                    unlockSubtitle.setText(R.string.get_pro_upgrade_already_owned);
                    unlockButton.setClickable(false);
                    unlockButton.setFocusable(false);
                } else if (!AppContext.getOrDefault().showsAds()) {
                    // already purchased with no ads
                    unlockTitle.setText(R.string.nav_title_upgrade_to_pro);
                    unlockSubtitle.setText(R.string.pro_purchase_button_description);
                    unlockButton.setClickable(true);
                    unlockButton.setFocusable(true);
                } else {
                    unlockTitle.setText(R.string.nav_title_pro);
                    unlockSubtitle.setText(R.string.pro_purchase_button_description);
                    unlockButton.setClickable(true);
                    unlockButton.setFocusable(true);
                }
                break;
            case 2:
                unlockButton.setBackgroundResource(R.drawable.selector_button_round_blue);
                indicator.setSelectedColor(Color.CYAN);
                // For an owned vip, the click handler picks no product, so a tap here starts
                // nothing whatever the button's clickable state.
                if (AppContext.getOrDefault().isVip()) {
                    // vip already purchased
                    unlockTitle.setText(R.string.get_pro_feature_no_ads_badge_owned);
                    unlockSubtitle.setText(R.string.get_pro_upgrade_already_owned);
                } else if (!AppContext.getOrDefault().showsAds() || AppContext.getOrDefault().isPro()) {
                    // already purchased no ads or pro
                    unlockTitle.setText(getString(R.string.nav_title_upgrade_to_pro)
                            .replaceAll("PRO", "VIP") // replace nav strings from txt
                            .replaceAll("pro", "vip").replaceAll("Pro", "Vip"));
                    unlockSubtitle.setText(R.string.pro_purchase_button_description);
                    unlockButton.setClickable(true);
                    unlockButton.setFocusable(true);
                } else {
                    unlockTitle.setText(getString(R.string.nav_title_pro)
                            .replaceAll("PRO", "VIP") // replace nav strings from txt
                            .replaceAll("pro", "vip").replaceAll("Pro", "Vip"));
                    unlockSubtitle.setText(R.string.pro_purchase_button_description);
                    unlockButton.setClickable(true);
                    unlockButton.setFocusable(true);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Callers 50 and 51 go back by restarting MainActivity. All other callers get
        // RESULT_CANCELED.
        if (caller != 51 &&
                caller != 50) {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        } else {
            Intent intent = MainActivity.createIntent(this, 140);
            // NEW_TASK with CLEAR_TASK drops the existing task so MainActivity becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A null sku reports RESULT_CANCELED; otherwise RESULT_OK with the sku under
     * "pro.purchased.sku". The activity closes only when AppContext is initialised and reports
     * pro. Otherwise it stays open with the result set, and a later back press from a caller other
     * than 50 or 51 replaces it with RESULT_CANCELED.
     */
    public final void finishWithResult(@Nullable final String validatedSku) {
        if (validatedSku == null) { // result to caller
            this.setResult(Activity.RESULT_CANCELED);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("pro.purchased.sku", validatedSku);
            this.setResult(Activity.RESULT_OK, resultIntent);
        }

        // Refreshes pages and tiles so the new entitlement shows even when the screen stays open.
        updatePriceViews();

        // close once pro is owned
        if (AppContext.isInitialized() && AppContext.get().isPro())
            finish();
    }

}
