/*
 * Shows one paywall tier as a single text view: its title, plus a second line when it is owned.
 * newInstance writes the tier, the owned flag, the derived upgrade flag, the lower-tier flag and
 * any sku config into the arguments, then reads them straight back into the fields. onCreate reads
 * them again, so a re-created page starts from the same state. The setters change only the fields
 * and redraw through updateViews, which waits until the view exists and the fragment is attached.
 */
package propage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrato.water.alarm.R;

import campaign.PurchaseSkuConfig;

/**
 * One page of the paywall: a tier (0 NO-ADS, 1 PRO, 2 VIP) with its purchase state. The state is
 * kept in fields and in the arguments, so a re-created page shows the same.
 */
public class ProPageFragment extends Fragment {

    /**
     * Keys shared by newInstance and readArguments; a renamed key no longer restores its value.
     */
    public static final String ARG_TIER = "arg_pro_page_tier";
    public static final String ARG_PURCHASED = "arg_pro_page_purchased";
    public static final String ARG_UPGRADE = "arg_pro_page_upgrade";
    public static final String ARG_INCLUDED_FEATURE_PURCHASED = "arg_pro_page_included_feat_purchased";

    public int tier;
    public boolean purchased;
    /** The tier can be bought as an upgrade from a lower owned tier. */
    public boolean upgrade;
    /** The tier below, whose features this one includes, is owned. */
    public boolean includedFeaturePurchased;
    public boolean purchaseInProgress;
    @Nullable
    public PurchaseSkuConfig skuConfig;

    public TextView stateView;

    /** A page of the tier; purchased: the tier is owned, lowerPurchased: the tier below is owned. */
    public static ProPageFragment newInstance(int tier, boolean purchased, boolean lowerPurchased,
                                              @Nullable PurchaseSkuConfig skuConfig) {
        ProPageFragment fragment = new ProPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TIER, tier);
        args.putBoolean(ARG_PURCHASED, purchased);
        // Upgrade holds only when this tier is not owned but the one below is: purchased false and
        // lowerPurchased true give true, while purchased true always gives false.
        args.putBoolean(ARG_UPGRADE, !purchased && lowerPurchased);
        args.putBoolean(ARG_INCLUDED_FEATURE_PURCHASED, lowerPurchased);
        if (skuConfig != null) {
            skuConfig.addToBundle(args);
        }
        fragment.setArguments(args);
        // Filled at once so the fields already hold the state when a setter or updateViews runs
        // before onCreate.
        fragment.readArguments(args);
        return fragment;
    }

    public void readArguments(@Nullable Bundle args) {
        // Without arguments the fields keep their current values.
        if (args == null) return;
        // A missing tier reads as 0, the NO-ADS title.
        tier = args.getInt(ARG_TIER, 0);
        purchased = args.getBoolean(ARG_PURCHASED, false);
        upgrade = args.getBoolean(ARG_UPGRADE, false);
        includedFeaturePurchased = args.getBoolean(ARG_INCLUDED_FEATURE_PURCHASED, false);
        skuConfig = PurchaseSkuConfig.parseFromBundle(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values passed through the setters are not in the arguments, so on creation they give way
        // to those from newInstance.
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        stateView = new TextView(inflater.getContext());
        stateView.setGravity(Gravity.CENTER);
        stateView.setTextColor(Color.WHITE);
        stateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is set and the fragment attached here, so updateViews gets past its guard and
        // draws the text.
        updateViews();
        return stateView;
    }

    @Override
    public void onDestroyView() {
        // With the view gone, updateViews returns early and setPurchaseInProgress skips the view
        // until onCreateView runs again.
        stateView = null;
        super.onDestroyView();
    }

    public void setSkuConfig(@Nullable PurchaseSkuConfig skuConfig) {
        this.skuConfig = skuConfig;
        updateViews();
    }

    public void setPurchaseState(boolean purchased, boolean upgrade, boolean includedFeaturePurchased) {
        this.purchased = purchased;
        this.upgrade = upgrade;
        this.includedFeaturePurchased = includedFeaturePurchased;
        updateViews();
    }

    public void setPurchaseInProgress(boolean purchaseInProgress) {
        this.purchaseInProgress = purchaseInProgress;
        // Only enables or disables the view; the text stays as it is.
        if (stateView != null) stateView.setEnabled(!purchaseInProgress);
    }

    /** The tier's title, and whether it is owned. */
    public void updateViews() {
        if (stateView == null || !isAdded()) return;
        String title;
        switch (tier) {
            case 0: title = getString(R.string.nav_title_no_ads); break;
            case 1: title = getString(R.string.nav_title_pro); break;
            // Every tier other than 0 and 1, not only 2, gets this fixed title rather than a
            // string resource.
            default: title = "VIP"; break;
        }
        if (purchased) {
            title = title + "\n" + getString(R.string.get_pro_upgrade_already_owned);
        }
        stateView.setText(title);
        stateView.setEnabled(!purchaseInProgress);
    }
}
