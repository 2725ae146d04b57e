/*
 * Turns the SDK's native ad load callbacks into coroutine resumptions. A failed load resumes the
 * failure continuation and the result continuation with an error. A successful load resumes the
 * loaded continuation with the ad wrapped together with its loader, and the result continuation
 * with success. The result and loaded continuations are resumed only while still active, so a
 * callback that arrives after cancellation or an earlier resume is dropped for them. Click and
 * expiry callbacks do nothing.
 */
package app.ads.applovin

import ads.AdsLoader
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.zipoapps.premiumhelper.util.PremiumResult
import kotlinx.coroutines.CancellableContinuation

class NativeAdLoadListener(
    val loadedContinuation: AdsLoader.Loaded,
    val nativeLoader: MaxNativeAdLoader,
    val failedContinuation: AdsLoader.Failed,
    val resultContinuation: CancellableContinuation<PremiumResult<Unit>>
) :
    MaxNativeAdListener() {

    override fun onNativeAdClicked(ad: MaxAd?) {
    }

    override fun onNativeAdExpired(ad: MaxAd?) {
    }

    override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {

        val errorCode: Int? = error?.code
        // The failure continuation gets the error message, or an empty string when the error or
        // its message is null.
        val errorMessage: String? = error?.message ?: ""
        failedContinuation.continuation.resumeWith(
            Result.success(
                PremiumResult.Error(
                    IllegalStateException(
                        errorMessage
                    )
                )
            )
        )
        resultContinuation.let { pending ->
            if (pending.isActive) {
                pending.resumeWith(Result.success(
                    PremiumResult.Error(IllegalStateException(error?.message)))
                )
            }
        }
    }

    override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd?) {
        val loaded = loadedContinuation
        val loader = nativeLoader
        val continuation = loaded.continuation
        if (continuation.isActive) {
            var resumed: Unit? = null
            if (ad != null) {
                continuation.resumeWith(Result.success(PremiumResult.Success(AppLovinNativeAdWrapper(loader, ad))))
                resumed = Unit
            }
            // Reached only when ad is null, so the loaded continuation gets an error instead of a
            // wrapper.
            if (resumed == null) {
                continuation.resumeWith(Result.success(PremiumResult.Error(IllegalStateException("The ad is empty"))))
            }
        }
        resultContinuation.let { pending ->
            if (pending.isActive) {
                pending.resumeWith(Result.success(PremiumResult.Success(Unit)))
            }
        }
    }
}
