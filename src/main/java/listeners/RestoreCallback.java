package listeners;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.valrato.water.alarm.ui.pro.ProActivity;

import core.AppContext;

/**
 * Answer of a restore started on the paywall: when a tier is owned it counts as a purchase,
 * otherwise there was nothing to restore.
 */
public final class RestoreCallback implements ReceiveCustomerInfoCallback {

    private final ProActivity activity;

    public RestoreCallback(ProActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceived(CustomerInfo customerInfo) {
        // The answer can arrive after the paywall has closed; in that case nothing is shown.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        AppContext state = AppContext.get();
        // An account without ads counts as owning a tier even without pro.
        if (state.isPro() || !state.showsAds()) {
            activity.onPurchaseSucceeded(false, state.isPro(), state.isVip());
        } else {
            activity.onNothingToRestore();
        }
    }

    @Override
    public void onError(PurchasesError error) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // A null error passes a null message on.
        activity.onRestoreFailed(error == null ? null : error.getMessage());
    }
}
