/*
 * Shows a time-limited Pro discount offer and ends at once if the offer is missing, invalid or
 * outside its active window. onCreate reads the caller and the PurchaseSkuConfig from saved state
 * or from the intent, picks the seasonal or regular layout, and fills titles and prices. It also
 * increments launch counters and logs a launch event. Billing is set up last. Prices are refreshed
 * through updatePrices whenever the billing base class calls refreshPrices. The paused flag links
 * onPause and onResume: pausing stops animations and clears confetti, and resuming replays the
 * confetti. onDestroy logs a touch or a dismiss event based on the touched flag.
 */
package com.valrato.water.alarm.ui.pro

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.valrato.water.alarm.R
import com.valrato.water.alarm.ui.ActivityLauncher
import com.valrato.water.alarm.ui.BillingActivity
import nl.dionsegijn.konfetti.models.Shape
import java.util.Locale
import analytics.Analytics
import logging.LogUtils
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Size
import settings.AppSettings
import r3.ProDiscountStartRunnable
import campaign.PurchaseSkuConfig
import y3.CloseClickListener

class ProDiscountActivity : BillingActivity("ProDiscountActivity") {
    val onUnlockClickListener = CloseClickListener(this)

    /**
     * -1 means no caller was passed; getCallerName then gets "empty" as its fallback.
     */
    var caller = -1
    lateinit var titleText: TextView
    lateinit var subtitleText: TextView
    lateinit var percentText: TextView
    lateinit var discountPriceText: TextView
    lateinit var oldPriceText: TextView
    lateinit var unlockButton: Button
    var countdownText: TextView? = null
    var discountInfo: PurchaseSkuConfig? = null
    var paused = false
    var touched = false
    var priceAnimator: ValueAnimator? = null

    override fun isCloseable(): Boolean =
        false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        caller = -1
        discountInfo = null
        // Saved state wins over the intent, so after recreation the saved offer is used and not
        // the launching extras.
        if (savedInstanceState != null) {
            caller = savedInstanceState.getInt(
                "pro.discount.caller",
                -1
            )
            discountInfo = PurchaseSkuConfig.parseFromBundle(savedInstanceState)
        } else if (intent != null) {
            caller = intent.getIntExtra(
                "pro.discount.caller",
                -1
            )
            discountInfo = PurchaseSkuConfig.parseFromIntent(intent)
        }
        // The local copy allows a smart cast, so the code below can use discountInfo without !!.
        val discountInfo = discountInfo
        // For example, an offer whose window has ended fails isInProgress(now) and finishes the
        // screen; returning here skips all view setup, counters and analytics.
        if (discountInfo == null || !discountInfo.isValid || !discountInfo.isInProgress(
                System.currentTimeMillis()
            )
        ) {
            setContentView(R.layout.activity_pro_discount)
            finish()
            return
        }
        if (discountInfo.isSeasonalDiscount) {
            setContentView(R.layout.activity_pro_discount_seasonal)
        } else {
            setContentView(R.layout.activity_pro_discount)
        }
        // Both layouts must define these ids, or !! throws; countdown_text is optional here, but
        // the seasonal branch below requires it.
        titleText = findViewById(R.id.title_text)!!
        subtitleText = findViewById(R.id.subtitle_text)!!
        percentText = findViewById(R.id.percent_text)!!
        discountPriceText = findViewById(R.id.discount_price_text)!!
        oldPriceText = findViewById(R.id.old_price_text)!!
        unlockButton = findViewById(R.id.unlock_button)!!
        countdownText = findViewById(R.id.countdown_text)
        titleText.text = getString(R.string.pro_discount_title).uppercase(Locale.getDefault())
        // Starts at "-0%"; onPause writes the final value, e.g. percent 30 gives "-30%".
        percentText.text =
            String.format(Locale.US, "-%d%%", 0)
        // OR keeps the existing paint flags and adds strike-through to the old price.
        oldPriceText.paintFlags = oldPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if (discountInfo.isSeasonalDiscount) {
            var fireEmoji: String = String(Character.toChars(127873)) + String(Character.toChars(127873))
            var message: String? = null
            val campaign = discountInfo.campaign
            // The first match wins, so a campaign such as "christmas_new_year" shows MERRY
            // CHRISTMAS.
            if (campaign.contains("cyber_monday")) {
                fireEmoji = String(Character.toChars(127873)) + String(Character.toChars(127873))
                message = "CYBER MONDAY DEAL"
            } else if (campaign.contains("christmas")) {
                fireEmoji = String(Character.toChars(127876)) + String(Character.toChars(127877))
                message = "MERRY CHRISTMAS"
            } else if (campaign.contains("new_year")) {
                fireEmoji = String(Character.toChars(127878)) + String(Character.toChars(127879))
                message = "HAPPY NEW YEAR"
            }
            // No campaign substring matched, so message is still null here.
            if (TextUtils.isEmpty(message)) {
                message = "SPECIAL DEAL"
            }
            // The pair of symbols is repeated four times, giving eight code points.
            countdownText!!.text = String.format(
                "%s%s%s%s",
                fireEmoji, fireEmoji, fireEmoji, fireEmoji
            )
            subtitleText.text = message
        } else {
            // The offer's hours fill the format string, e.g. 48 gives "48", and the whole result
            // is uppercased.
            subtitleText.text = String.format(
                getString(R.string.pro_discount_subtitle),
                discountInfo.totalHoursValid.toString()
            ).uppercase(Locale.getDefault())
        }
        updatePrices()
        val analytics = Analytics.getInstance(this)
        val discountInfo1 = this.discountInfo
        val prefs = AppSettings.getInstance(this)
        // Both counters are read, incremented by one and written back before the launch event is
        // logged.
        val launchCount = prefs.getLaunchCount() + 1
        prefs.setLaunchCount(launchCount)
        val launchSessionCount = prefs.getProDiscountLaunchCount() + 1
        prefs.discountLaunchCount = launchSessionCount
        prefs.sharedPreferences.edit().putInt(
            "proDiscountLaunchCount",
            launchSessionCount
        ).apply()
        val params = Bundle()
        params.putString(
            "caller",
            ActivityLauncher.getCallerName(caller, "empty")
        )
        analytics.addCommonParams(this, params)
        analytics.addDiscountParams(params, discountInfo1)
        analytics.logEvent("launch_pro_discount", params)
        // Billing starts only after discountInfo and every price view are bound, which
        // updatePrices relies on.
        setupBilling()
    }

    /**
     * Both prices must be known: if either is empty, both views are hidden, so the struck-through
     * price never shows without the discount price.
     */
    fun updatePrices() {
        val samount = getSkuPrice(discountInfo!!.sku)
        // The discounted price comes from the offer's sku and is compared with the full-price
        // "pro_upgrade" sku.
        val famount = getSkuPrice("pro_upgrade")
        if (!TextUtils.isEmpty(samount) && !TextUtils.isEmpty(famount)) {
            discountPriceText.text = samount
            oldPriceText.text = famount
            discountPriceText.visibility = View.VISIBLE
            oldPriceText.visibility = View.VISIBLE
        } else {
            discountPriceText.visibility = View.GONE
            oldPriceText.visibility = View.GONE
        }
    }

    /**
     * Exactly one of the two events is logged per destroy: touch when touched is set, otherwise
     * dismiss.
     */
    override fun onDestroy() {
        if (touched) {
            val analytics = Analytics.getInstance(this)
            val discountInfo = discountInfo
            val params = Bundle()
            params.putString(
                "caller",
                ActivityLauncher.getCallerName(caller, "empty")
            )
            analytics.addCommonParams(this, params)
            analytics.addDiscountParams(params, discountInfo)
            analytics.logEvent("touch_pro_discount", params)
        } else {
            val analytics = Analytics.getInstance(this)
            val discountInfo = discountInfo
            val params = Bundle()
            params.putString(
                "caller",
                ActivityLauncher.getCallerName(caller, "empty")
            )
            analytics.addCommonParams(this, params)
            analytics.addDiscountParams(params, discountInfo)
            analytics.logEvent("dismiss_pro_discount", params)
        }
        super.onDestroy()
    }

    /**
     * The runnable is posted 100 ms later on the main thread, after the click listener is
     * attached.
     */
    override fun bindUnlockButton() {
        unlockButton.setOnClickListener(onUnlockClickListener)
        Handler(
            Looper.getMainLooper()
        ).postDelayed(ProDiscountStartRunnable(this), 100)
    }

    override fun onPause() {
        // The flag tells onResume to replay the confetti that is cleared below.
        paused = true
        // Cancelling mid-animation would leave a partial percent, so the final value is written
        // directly.
        if (priceAnimator != null) {
            priceAnimator!!.cancel()
            percentText.text = String.format(
                Locale.US,
                "-%d%%",
                discountInfo!!.percent
            )
        }
        val countdown = countdownText
        if (countdown != null) {
            val animation = countdown.animation
            if (animation != null) {
                animation.cancel()
            }
        }
        // Clearing the active systems stops the confetti while the screen is not visible.
        val konfettiView = findViewById<KonfettiView>(R.id.konfetti)
        if (konfettiView != null) {
            konfettiView.getActiveSystems().clear()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Confetti is replayed only when returning from a pause, not on the first resume.
        if (paused) {
            paused = false
            showConfetti()
        }
        refreshBilling()
    }

    /**
     * Writes the caller and discount under the same keys that onCreate reads back from
     * savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.putInt("pro.discount.caller", caller)
        discountInfo!!.addToBundle(outState)
    }

    /**
     * These purchase and sku callbacks are left empty, so this screen does not react to purchase
     * results.
     */
    override fun onSkuStateChanged(skuId: String, enabled: Boolean) {}
    override fun onPurchaseStateChanged(
        activeBasic: Boolean,
        activePro: Boolean,
        activePremium: Boolean
    ) {
    }

    override fun onPurchaseError(error: String) {}
    override fun onPurchaseCancelled() {}
    override fun onAfterSetup() {}
    /**
     * Billing price updates go straight to updatePrices, which re-checks both sku prices.
     */
    override fun refreshPrices() {
        updatePrices()
    }

    /**
     * Existing systems are cleared first, so repeated calls replace the confetti instead of
     * stacking it.
     */
    fun showConfetti() {
        val kv = findViewById<KonfettiView>(R.id.konfetti)
        if (kv != null) {
            kv.getActiveSystems().clear()
        }
        val colors: MutableList<Int> = ArrayList()
        // Seasonal offers use white only; regular offers use yellow plus one fixed ARGB color.
        if (discountInfo!!.isSeasonalDiscount) {
            colors.add(Color.WHITE)
        } else {
            colors.add(Color.YELLOW)
            colors.add(0xFF555614.toInt())
        }
        // Unlike the null check above, this lookup requires the konfetti view and throws if it is
        // absent.
        val konfettiView = findViewById<KonfettiView>(R.id.konfetti)!!
        val defaultDisplay = windowManager.defaultDisplay
        val displaySize = Point()
        defaultDisplay.getSize(displaySize)
        val particleSystem = konfettiView.build()
        particleSystem.addColors(colors)
        // Launch angles span 0 to 359 degrees, so particles scatter in every direction.
        particleSystem.setDirection(0.0, 359.0)
        // speed range 6..8, clamped to be non-negative
        // Speed range 6 to 8; the constants are never negative, so the clamp always keeps them.
        particleSystem.setSpeed(6.0f, 8.0f)
        // fade out, time to live 2000 ms
        particleSystem.setFadeOutEnabled(true)
        particleSystem.setTimeToLive(2000L)
        particleSystem.addShapes(Shape.Square, Shape.Circle)
        particleSystem.addSizes(Size(10, 10.0f), Size(12, 6.0f))
        // emit across the full screen width from the top edge
        val maxX = displaySize.x + 50.0f
        particleSystem.setPosition(-50.0f, maxX, 0.0f, 0.0f)
        // stream 40 particles per second for 2000 ms
        // One particle every 1/40 s, 40 per second, for 2000 ms: about 80 particles per burst.
        // The view adds the system and tells its listener, if any, the new system count.
        particleSystem.streamFor(40, 2000L)
    }

    companion object {
        /**
         * Runs once when the class is loaded; the returned tag is not stored.
         */
        init {
            LogUtils.makeLogTag("ProDiscountActivity")
        }
    }
}
