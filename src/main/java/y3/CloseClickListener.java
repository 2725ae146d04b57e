package y3;

import android.view.View;

import com.valrato.water.alarm.ui.pro.ProActivity;
import com.valrato.water.alarm.ui.pro.ProDiscountActivity;

/**
 * The discount screen's unlock button: the offer is touched and closes, and the Pro screen opens
 * on its discount campaign section with the discount, where it is bought.
 */
public final class CloseClickListener implements View.OnClickListener {

    /** ProActivity's "pro_discount_campaign" section. */
    private static final int SECTION_DISCOUNT_CAMPAIGN = 9;

    private final ProDiscountActivity activity;

    public CloseClickListener(ProDiscountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The offer is marked touched before the screen closes.
        activity.setTouched(true);
        activity.startActivity(ProActivity.createIntentWithSku(activity, SECTION_DISCOUNT_CAMPAIGN,
                activity.getCaller(), activity.getDiscountInfo(), false));
        // Finished after starting the Pro screen, so going back from there does not return to the
        // offer.
        activity.finish();
    }
}
