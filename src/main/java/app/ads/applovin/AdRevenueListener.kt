/*
 * Reports each paid ad revenue to PremiumHelper analytics as a bundle built from the ad; when
 * isNativeAd is false it first logs an ad-type event.
 */
package app.ads.applovin

import ads.AdsEvents
import ads.AdsLoader
import app.util.AppUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.zipoapps.premiumhelper.PremiumHelper

class AdRevenueListener(val isNativeAd: Boolean, failed: AdsLoader.Failed) : MaxAdRevenueListener {

    override fun onAdRevenuePaid(ad: MaxAd?) {
        if (!isNativeAd) {
            val premiumHelper = PremiumHelper.getInstance()
            val adType = AdsEvents.AdType.NATIVE

            premiumHelper.analytics.logEvent(adType, null)
        }

        val premiumHelper = PremiumHelper.getInstance()
        // The ad is asserted non-null, so a null callback throws before any revenue is logged.
        val bundle = AppUtils.toRevenueBundle(ad!!)

        premiumHelper.analytics.logRevenue(bundle)
    }
}
