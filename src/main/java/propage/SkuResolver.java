package propage;

import android.content.Context;

import androidx.annotation.Nullable;

import campaign.PurchaseSkuConfig;
import core.AppContext;

/** Picks the discount campaign the paywall offers when it was opened without one. */
public final class SkuResolver {

    private SkuResolver() {
    }

    /**
     * The running campaign's config, or null for regular prices. No campaign source is served
     * (the store and remote campaigns are stand-ins), and an owner of any tier gets no discount.
     */
    @Nullable
    public static PurchaseSkuConfig resolve(Context context, AppContext state) {
        // Always null, so every caller gets regular prices and must cope with a null config.
        return null;
    }
}
