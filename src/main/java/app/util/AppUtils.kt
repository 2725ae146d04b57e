/*
 * Groups assorted stateless helpers behind a Clock whose getTime reads the device wall clock. The
 * companion functions do not call one another, except for the self-recursion in hasAncestorFlag
 * and parseQueryParams. They cover adapting a coroutine Deferred to a ListenableFuture, turning ad
 * revenue into a Bundle, date arithmetic and formatting, URI query parsing, and lookups over
 * views, div lists and WebView features. No state is shared, so the calls may be made in any
 * order.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.bundleOf
import androidx.webkit.internal.ConditionallySupportedFeature
import androidx.webkit.internal.WebViewFeatureInternal
import app.view.DivView
import com.applovin.mediation.MaxAd
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KClass
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.joda.time.DateTime
import org.joda.time.IllegalFieldValueException

class AppUtils : Clock {

    /**
     * Wall-clock time, which jumps if the device clock is changed.
     */
    override fun getTime(): Long = System.currentTimeMillis()

    companion object {

        // Does nothing unless content is a g8.e_2 and divs is non-null. Otherwise b_5.d is called
        // on each div in list order with the same resolver and callback.
        fun bindActions(content: View?, divs: List<J8.C_2>?, expressionResolver: x8.d_2, callback: (Boolean) -> Unit) {
            if (content is g8.e_2 && divs != null) {
                divs.forEach { div ->
                    div.b_5.d(expressionResolver, callback)
                }
            }
        }

        // Keeps, in order, the divs whose b_5.a returns true for the resolver. A null list gives
        // an empty list.
        fun filterVisible(divs: List<J8.C_2>?, expressionResolver: x8.d_2): List<J8.C_2> {
            return divs?.filter { div ->
                div.b_5.a(expressionResolver)
            } ?: emptyList()
        }

        // Only the exact, case-sensitive value "ring" selects b_2. A missing parameter, "clamp" or
        // any other value, such as "Ring", falls back to a_2.
        fun parseOverflow(uri: Uri, start: Int, end: Int, before: Int, after: Int, displayMetrics: DisplayMetrics): P7.f_2 {
            val overflowParam: String? = uri.getQueryParameter("overflow")
            if (overflowParam == null || overflowParam == "clamp") {
                return P7.f_2.a_2(start, end, before, after, displayMetrics)
            } else if (overflowParam == "ring") {
                return P7.f_2.b_2(start, end, before, after, displayMetrics)
            } else {
                return P7.f_2.a_2(start, end, before, after, displayMetrics)
            }
        }

        // invokeOnCompletion can run the handler at once if the deferred has already finished, so
        // the completer is linked to the future before registration: CallbackToFutureAdapter does
        // so before it calls the block, and an exception thrown there fails the future.
        @OptIn(ExperimentalCoroutinesApi::class)
        fun toListenableFuture(deferred: Deferred<*>): ListenableFuture<Any?> {
            return CallbackToFutureAdapter.getFuture { completer ->
                deferred.invokeOnCompletion { cause ->
                    when (cause) {
                        // A null cause means normal completion, so getCompleted returns the value
                        // here. Cancellation cancels the future, and any other cause fails it.
                        null -> completer.set(deferred.getCompleted())
                        is CancellationException -> completer.setCancelled()
                        else -> completer.setException(cause)
                    }
                }
                // The tag names the future in its toString while it is pending.
                "Deferred.asListenableFuture"
            }
        }

        // valuemicros is revenue times one million, truncated by toLong, so 0.0125 becomes 12,500.
        // Precision maps estimated to 1, publisher_defined to 2, exact to 3 and anything else to
        // 0. The currency is always USD, and a null network name becomes "unknown".
        fun toRevenueBundle(ad: MaxAd): Bundle {
            val revenue: Double = ad.getRevenue()
            val networkName: String? = ad.getNetworkName()
            val adUnitId: String? = ad.getAdUnitId()
            return bundleOf(
                Pair("valuemicros", (1_000_000 * revenue).toLong()),
                Pair("value", revenue.toFloat()),
                Pair("currency", "USD"),
                Pair(
                    "precision", when (ad.getRevenuePrecision()) {
                        "estimated" -> 1
                        "exact" -> 3
                        "publisher_defined" -> 2
                        else -> 0
                    }
                ),
                Pair("adunitid", adUnitId),
                Pair("mediation", "applovin"),
                Pair("ad_format", ad.getFormat().getLabel()),
                Pair("network", networkName ?: "unknown"),
            )
        }

        // The component is created once and shared: AppUpdateManagerFactory keeps it under its
        // class lock, so concurrent callers get the same instance. The application context is
        // preferred, and the activity is used only when it is null.
        fun getAppUpdateManager(activity: Activity): AppUpdateManager {
            var appContext: Context? = activity.getApplicationContext()
            if (appContext == null) {
                appContext = activity
            }
            return AppUpdateManagerFactory.create(appContext)
        }

        // Integer division truncates toward zero before 1 is added, so both instants on the same
        // day give 1. A 36-hour gap gives 1 + 1 = 2, and a -36-hour gap gives -1 + 1 = 0. The
        // divisor, 86,400,000, fits in an Int.
        @JvmStatic
        fun daysBetween(millis1: Long, millis2: Long): Int {
            val diff: Long = millis2 - millis1
            val days = (diff / (1000 * 60 * 60 * 24)).toInt()
            return days + 1
        }

        // For a primitive-backed class such as Int::class this yields the primitive int class.
        fun <T : Any> toJavaClass(type: KClass<T>): Class<T> {
            return type.java
        }

        // Unlike toJavaClass, this always yields the boxed type, for example java.lang.Integer for
        // Int::class.
        fun <T : Any> toWrapperClass(type: KClass<T>): Class<out T> {
            return type.javaObjectType
        }

        // Uses the default time zone. Setting hour, minute, second and millisecond to their
        // minimums moves the time to the start of that local day, so 14:35:20.500 becomes
        // 00:00:00.000 on the same date.
        fun startOfDay(time: Long): Long {
            val now = Date(time)
            val today = Calendar.getInstance()
            today.time = now
            today.set(Calendar.HOUR_OF_DAY, today.getMinimum(Calendar.HOUR_OF_DAY))
            today.set(Calendar.MINUTE, today.getMinimum(Calendar.MINUTE))
            today.set(Calendar.SECOND, today.getMinimum(Calendar.SECOND))
            today.set(Calendar.MILLISECOND, today.getMinimum(Calendar.MILLISECOND))
            return today.getTimeInMillis()
        }

        // Styles 0 to 3 match DateFormat's FULL, LONG, MEDIUM and SHORT. The date part and time
        // part are joined with a space, so styles (2, 3) give "MMM d, yyyy h:mm a". The locale is
        // always US, and an out-of-range style throws before any format is built.
        fun createDateTimeFormat(dateStyle: Int, timeStyle: Int): SimpleDateFormat {
            return SimpleDateFormat(
                when (dateStyle) {
                    0 -> "EEEE, MMMM d, yyyy"
                    1 -> "MMMM d, yyyy"
                    2 -> "MMM d, yyyy"
                    3 -> "M/d/yy"
                    else -> throw IllegalArgumentException("Unknown DateFormat style: " + dateStyle)
                } + " " + when (timeStyle) {
                    0, 1 -> "h:mm:ss a z"
                    2 -> "h:mm:ss a"
                    3 -> "h:mm a"
                    else -> throw IllegalArgumentException("Unknown DateFormat style: " + timeStyle)
                },
                Locale.US
            )
        }

        // The first extension whose check returns true handles the div, and later ones are not
        // consulted. The result is false when divData is null or the view is not a DivView.
        fun handleWithExtensions(divData: J8.V_2?, view: j7.w_2?, resolver: x8.d_2): Boolean {
            // The !! throws NullPointerException if the component returns no extension holder.
            // When no extension matches, f8.c_2.a is called with DEBUG before false is returned.
            if (divData != null && view is DivView) {
                val extensions: k7.m_2? = view.div2Component.v()
                val extension: k7.l_2? = extensions!!.a.find { extension ->
                    extension.a(divData, view, resolver)
                }
                val handled = extension != null
                if (!handled) {
                    f8.c_2.a(z8.a_2.DEBUG)
                }
                return handled
            }
            return false
        }

        // Every WebViewFeatureInternal entry whose publicFeatureName equals the argument is
        // collected. A name with no entry throws RuntimeException, and if several entries share
        // the name, one supported entry is enough for true.
        fun hasFeature(feature: String): Boolean {
            val featureEntry: WebViewFeatureInternal = WebViewFeatureInternal.VISUAL_STATE_CALLBACK
            val features: Collection<ConditionallySupportedFeature> = Collections.unmodifiableSet(HashSet(WebViewFeatureInternal.values().asList()))
            val list: MutableSet<ConditionallySupportedFeature> = HashSet()
            for (feature2 in features) {
                if (feature2.publicFeatureName.equals(feature)) {
                    list.add(feature2)
                }
            }
            if (list.isEmpty()) {
                throw RuntimeException("Unknown feature $feature")
            }
            for (match in list) {
                if (match.isSupported) {
                    return true
                }
            }
            return false
        }

        // Only ancestors are checked, never the view's own tag. The walk returns true at the first
        // ViewGroup ancestor tagged Boolean true, and false once a parent is not a ViewGroup.
        // Recursion depth equals the view's depth in the tree.
        fun hasAncestorFlag(view: View): Boolean {
            val parent = view.parent
            if (parent !is ViewGroup) {
                return false
            }
            val pair: Any? = parent.getTag(2131362194)
            return (pair is Boolean && (if (pair is Boolean) pair else false)) || hasAncestorFlag(parent)
        }

        // Keys named link or continueUrl, in any case, are not stored themselves. Their values are
        // parsed as URIs, and those parameters are merged in recursively, overwriting same-named
        // keys. For example, a=1 plus a link holding b=2 yields {a=1, b=2}. Any exception stops
        // parsing and returns what was collected so far.
        fun parseQueryParams(uri: Uri): HashMap<String, String> {
            val query: HashMap<String, String> = HashMap()
            try {
                for (key in uri.getQueryParameterNames()) {
                    if (!key.equals("link", ignoreCase = true) && !key.equals("continueUrl", ignoreCase = true)) {
                        val value: String? = uri.getQueryParameter(key)
                        if (value != null) {
                            query.put(key, value)
                        }
                    } else {
                        query.putAll(parseQueryParams(Uri.parse(uri.getQueryParameter(key))))
                    }
                }
            } catch (ignored: Exception) {
            }
            return query
        }

        // A null tag returns settingsObj unwrapped. An ArrayList tag is appended to in place and
        // returned. Any other tag becomes a new two-element list, so a list is created only when a
        // second value arrives.
        fun appendValue(tagObj: Any?, settingsObj: Any?): Any? {
            if (tagObj == null) {
                return settingsObj
            }
            if (tagObj is ArrayList<*>) {
                (tagObj as ArrayList<Any?>).add(settingsObj)
                return tagObj
            }
            val obj = ArrayList<Any?>(4)
            obj.add(tagObj)
            obj.add(settingsObj)
            return obj
        }

        // When withMillisOfDay throws IllegalFieldValueException, it is retried once with
        // fieldValue raised by the gap between the zone's current offset and its offset after the
        // next transition. For example, offsets of 3,600,000 and 7,200,000 turn 9,000,000 into
        // 12,600,000.
        fun addFieldSafely(dateTime: DateTime, fieldValue: Int): DateTime {
            try {
                return dateTime.withMillisOfDay(fieldValue)
            } catch (ignored: IllegalFieldValueException) {
                val timeZone = dateTime.getZone()
                val newOffset = timeZone.getOffset(dateTime.getMillis())
                val dtPlus = timeZone.getOffset(DateTime(timeZone.nextTransition(dateTime.getMillis()), timeZone).getMillis())
                val max: Int = max(dtPlus, newOffset)
                val min: Int = min(dtPlus, newOffset)
                return dateTime.withMillisOfDay(max - min + fieldValue)
            }
        }
    }
}
