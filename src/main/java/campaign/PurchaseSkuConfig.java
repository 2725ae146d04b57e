package campaign;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A discount campaign's sku configuration handed to the paywall: the discounted sku and its
 * percent, from which the discounted sku of each tier is named ("no_ads_discount_30",
 * "pro_discount_30", "vip_discount_30"), and when the discount runs: from its start for its total
 * hours, a seasonal one (cyber monday, christmas, new year) named by its campaign. It travels in
 * intents and saved-state bundles.
 */
public final class PurchaseSkuConfig {

    public static final String KEY_SKU = "pro.skuconfig.sku";
    public static final String KEY_PERCENT = "pro.skuconfig.percent";
    public static final String KEY_CAMPAIGN = "pro.skuconfig.campaign";
    public static final String KEY_START = "pro.skuconfig.start";
    public static final String KEY_HOURS = "pro.skuconfig.hours";
    public static final String KEY_SEASONAL = "pro.skuconfig.seasonal";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms per hour. It is a long so that the products below are computed
     * in long and do not overflow int.
     */
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;

    private final String sku;
    private final int percent;
    @Nullable
    private final String campaign;
    /** When the discount starts, in epoch milliseconds. */
    private final long startMillis;
    private final int totalHoursValid;
    private final boolean seasonal;

    public PurchaseSkuConfig(String sku, int percent, @Nullable String campaign, long startMillis,
                             int totalHoursValid, boolean seasonal) {
        this.sku = sku;
        this.percent = percent;
        this.campaign = campaign;
        this.startMillis = startMillis;
        this.totalHoursValid = totalHoursValid;
        this.seasonal = seasonal;
    }

    public String getSku() {
        return sku;
    }

    public int getPercent() {
        return percent;
    }

    /** The campaign's name; null for a discount of no campaign (never for a seasonal one). */
    public String getCampaign() {
        return campaign;
    }

    /** How many hours the discount runs from its start. */
    public int getTotalHoursValid() {
        return totalHoursValid;
    }

    /** A discount on a sku, of a percent between 1 and 99, that runs for some hours. */
    public boolean isValid() {
        // The bounds are exclusive: percents 1 to 99 pass, while 0 and 100 do not. Zero hours also
        // fails.
        return sku != null && !sku.isEmpty() && percent > 0 && percent < 100 && totalHoursValid > 0;
    }

    /** The discount has started and its hours have not run out at the given time. */
    public boolean isInProgress(long nowMillis) {
        // For example, a start of 0 with 48 hours runs until 172,800,000 ms, that moment itself
        // excluded.
        return nowMillis >= startMillis && nowMillis < startMillis + totalHoursValid * HOUR_MILLIS;
    }

    /** A discount of a seasonal campaign, which the discount screen shows with its season. */
    public boolean isSeasonalDiscount() {
        // A seasonal flag without a campaign name does not count as seasonal.
        return seasonal && campaign != null;
    }

    public String getNoAdsSkuFromPercent() {
        // For example, percent 30 gives no_ads_discount_30. The sku field plays no part in these
        // names.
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
        // The campaign may be null, and the extra is then null too.
        intent.putExtra(KEY_CAMPAIGN, campaign);
        intent.putExtra(KEY_START, startMillis);
        intent.putExtra(KEY_HOURS, totalHoursValid);
        intent.putExtra(KEY_SEASONAL, seasonal);
    }

    /** A null bundle is left alone. */
    public void addToBundle(@Nullable Bundle bundle) {
        if (bundle == null) return;
        bundle.putString(KEY_SKU, sku);
        bundle.putInt(KEY_PERCENT, percent);
        bundle.putString(KEY_CAMPAIGN, campaign);
        bundle.putLong(KEY_START, startMillis);
        bundle.putInt(KEY_HOURS, totalHoursValid);
        bundle.putBoolean(KEY_SEASONAL, seasonal);
    }

    /** A null bundle is left alone. */
    public static void removeFromBundle(@Nullable Bundle bundle) {
        if (bundle == null) return;
        // Removes exactly the keys addToBundle writes, so a later parse of the bundle finds no
        // config.
        bundle.remove(KEY_SKU);
        bundle.remove(KEY_PERCENT);
        bundle.remove(KEY_CAMPAIGN);
        bundle.remove(KEY_START);
        bundle.remove(KEY_HOURS);
        bundle.remove(KEY_SEASONAL);
    }

    /** The config in the intent's extras, or null when it holds none. */
    @Nullable
    public static PurchaseSkuConfig parseFromIntent(@Nullable Intent intent) {
        return intent == null ? null : parseFromBundle(intent.getExtras());
    }

    /** The config in the bundle, or null when it holds no sku. */
    @Nullable
    public static PurchaseSkuConfig parseFromBundle(@Nullable Bundle bundle) {
        // The sku alone marks a stored config. Other missing keys fall back to 0 or false, and
        // isValid rejects a percent or hours of 0.
        if (bundle == null || bundle.getString(KEY_SKU) == null) return null;
        return new PurchaseSkuConfig(bundle.getString(KEY_SKU), bundle.getInt(KEY_PERCENT, 0),
                bundle.getString(KEY_CAMPAIGN), bundle.getLong(KEY_START, 0),
                bundle.getInt(KEY_HOURS, 0), bundle.getBoolean(KEY_SEASONAL, false));
    }
}
