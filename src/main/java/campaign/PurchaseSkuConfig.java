package campaign;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A discount campaign's sku configuration handed to the paywall: the discounted sku and its
 * percent, from which the discounted sku of each tier is named ("no_ads_discount_30",
 * "pro_discount_30", "vip_discount_30"). It travels in intents and saved-state bundles.
 */
public final class PurchaseSkuConfig {

    public static final String KEY_SKU = "pro.skuconfig.sku";
    public static final String KEY_PERCENT = "pro.skuconfig.percent";
    public static final String KEY_CAMPAIGN = "pro.skuconfig.campaign";

    private final String sku;
    private final int percent;
    @Nullable
    private final String campaign;

    public PurchaseSkuConfig(String sku, int percent, @Nullable String campaign) {
        this.sku = sku;
        this.percent = percent;
        this.campaign = campaign;
    }

    public String getSku() {
        return sku;
    }

    public int getPercent() {
        return percent;
    }

    @Nullable
    public String getCampaign() {
        return campaign;
    }

    public String getNoAdsSkuFromPercent() {
        return "no_ads_discount_" + percent;
    }

    public String getProSkuFromPercent() {
        return "pro_discount_" + percent;
    }

    public String getVipSkuFromPercent() {
        return "vip_discount_" + percent;
    }

    public void addToIntent(Intent intent) {
        intent.putExtra(KEY_SKU, sku);
        intent.putExtra(KEY_PERCENT, percent);
        intent.putExtra(KEY_CAMPAIGN, campaign);
    }

    /** A null bundle is left alone. */
    public void addToBundle(@Nullable Bundle bundle) {
        if (bundle == null) return;
        bundle.putString(KEY_SKU, sku);
        bundle.putInt(KEY_PERCENT, percent);
        bundle.putString(KEY_CAMPAIGN, campaign);
    }

    /** A null bundle is left alone. */
    public static void removeFromBundle(@Nullable Bundle bundle) {
        if (bundle == null) return;
        bundle.remove(KEY_SKU);
        bundle.remove(KEY_PERCENT);
        bundle.remove(KEY_CAMPAIGN);
    }

    /** The config in the intent's extras, or null when it holds none. */
    @Nullable
    public static PurchaseSkuConfig parseFromIntent(@Nullable Intent intent) {
        return intent == null ? null : parseFromBundle(intent.getExtras());
    }

    /** The config in the bundle, or null when it holds no sku. */
    @Nullable
    public static PurchaseSkuConfig parseFromBundle(@Nullable Bundle bundle) {
        if (bundle == null || bundle.getString(KEY_SKU) == null) return null;
        return new PurchaseSkuConfig(bundle.getString(KEY_SKU), bundle.getInt(KEY_PERCENT, 0),
                bundle.getString(KEY_CAMPAIGN));
    }
}
