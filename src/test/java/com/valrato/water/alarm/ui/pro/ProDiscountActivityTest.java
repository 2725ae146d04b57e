/*
 * Robolectric tests of the discount paywall. Each test builds ProDiscountActivity from an intent
 * that holds a caller extra and, optionally, a PurchaseSkuConfig. It then advances the main looper
 * and checks the shown percent and subtitle, or checks that the screen is finishing. The first
 * test follows the unlock button into ProActivity and checks that a checkout is counted, an error
 * toast is shown and the user stays unpaid. The second shows that saved instance state alone can
 * bring back the discount. The third loops over configs that are not running.
 */
package com.valrato.water.alarm.ui.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.valrato.water.alarm.R;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import campaign.PurchaseSkuConfig;
import core.AppContext;
import settings.AppSettings;

/** The discount paywall: a running discount is shown and bought on the Pro screen; else it closes. */
@RunWith(RobolectricTestRunner.class)
public class ProDiscountActivityTest {

    /**
     * One hour in milliseconds, used to place a discount's start time before or after now.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * A null discount leaves only the caller extra, so the screen gets no discount from its
     * intent.
     */
    private static Intent discountIntent(PurchaseSkuConfig discount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProDiscountActivity.class)
                .putExtra("pro.discount.caller", 50);
        if (discount != null) {
            discount.addToIntent(intent);
        }
        return intent;
    }

    /** Billing gets ready and the percent counts up. */
    private static void idle() {
        // Advances the looper's clock by two seconds and runs the tasks posted in that window,
        // including delayed ones that idle() alone would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void runningDiscountShowsItsPercentAndHoursAndItsPurchaseLeavesTheUserUnpaid() {
        // Started an hour ago with a length of 48, so the offer is running, and 48 comes back as
        // the hours in the subtitle.
        PurchaseSkuConfig discount = new PurchaseSkuConfig("pro_discount_30", 30, "spring",
                System.currentTimeMillis() - HOUR, 48, false);
        ProDiscountActivity screen = Robolectric.buildActivity(ProDiscountActivity.class, discountIntent(discount)).setup().get();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals("-30%", screen.percentText.getText().toString());
        assertEquals("OFFER VALID FOR 48 HOURS", screen.subtitleText.getText().toString());

        // The offer closes and the Pro screen opens with the discount, where it is bought.
        screen.unlockButton.performClick();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), next.getComponent().getClassName());
        AppSettings settings = AppSettings.getInstance(screen);
        // Read before buying, so the later check is relative to whatever count the settings
        // already hold.
        int checkouts = settings.getBeginCheckoutTotalCount("pro_discount_30");
        ProActivity pro = Robolectric.buildActivity(ProActivity.class, next).setup().get();
        idle();
        pro.unlockButton.performClick();
        idle();
        // In this environment the purchase ends in the error toast, yet the checkout is still
        // counted once and neither PremiumHelper nor AppContext reports a purchase.
        assertEquals(checkouts + 1, settings.getBeginCheckoutTotalCount("pro_discount_30"));
        assertEquals(pro.getString(R.string.dialog_purchase_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumHelper.getInstance().hasActivePurchase());
        assertFalse(AppContext.get().isPro());
    }

    @Test
    public void discountSavedWithTheScreenReopensItWithItsSeason() {
        // Same shape as the spring offer, but 20 percent for 24 hours with the season
        // "christmas_2026" and the last flag set.
        PurchaseSkuConfig christmas = new PurchaseSkuConfig("pro_discount_20", 20, "christmas_2026",
                System.currentTimeMillis() - HOUR, 24, true);
        ActivityController<ProDiscountActivity> first =
                Robolectric.buildActivity(ProDiscountActivity.class, discountIntent(christmas)).setup();
        Bundle saved = new Bundle();
        // The first screen's state goes into the bundle before it is destroyed.
        first.saveInstanceState(saved);
        first.pause().stop().destroy();

        // The second screen's intent holds no discount, so the discount can only come from the
        // bundle.
        ProDiscountActivity screen =
                Robolectric.buildActivity(ProDiscountActivity.class, discountIntent(null)).setup(saved).get();
        idle();
        assertFalse(screen.isFinishing());
        // With this season the subtitle shows a greeting in place of the hours.
        assertEquals("MERRY CHRISTMAS", screen.subtitleText.getText().toString());
        assertEquals("-20%", screen.percentText.getText().toString());
    }

    @Test
    public void withoutARunningDiscountItClosesItself() {
        long now = System.currentTimeMillis();
        // Four cases: no discount at all; started 49 hours ago with a 48-hour length, so over for
        // an hour; starting an hour from now; and a 0 percent discount.
        PurchaseSkuConfig[] notRunning = {
                null,
                new PurchaseSkuConfig("pro_discount_30", 30, "spring", now - 49 * HOUR, 48, false),
                new PurchaseSkuConfig("pro_discount_30", 30, "spring", now + HOUR, 48, false),
                new PurchaseSkuConfig("pro_discount_0", 0, "spring", now - HOUR, 48, false),
        };
        for (PurchaseSkuConfig discount : notRunning) {
            ProDiscountActivity screen =
                    Robolectric.buildActivity(ProDiscountActivity.class, discountIntent(discount)).setup().get();
            // The looper is not idled here, so the screen is already finishing right after setup.
            assertTrue(screen.isFinishing());
        }
    }
}
