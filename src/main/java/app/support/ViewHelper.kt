// Segment and SegmentOrClosed (kotlinx-coroutines) and CharMappings and jsonUnquotedLiteralDescriptor
// (kotlinx-serialization-json) are internal to their libraries; no public API does the same.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.support

import android.app.UiModeManager
import android.content.Context
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.health.platform.client.proto.h_2
import com.android.billingclient.api.BillingResult
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.time.WallTimeClock
import kotlinx.coroutines.internal.Segment
import kotlinx.coroutines.internal.SegmentOrClosed
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.internal.CharMappings
import kotlinx.serialization.json.jsonUnquotedLiteralDescriptor
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Acts as a Factory whose get builds a new SchedulerConfig on every call. Its companion holds
 * stateless conversions, argument checks and keyboard helpers, plus one mutable static field.
 */
open class ViewHelper : Factory<SchedulerConfig> {
    /**
     * Three priorities are configured, and each has a maximum allowed delay of one day (86,400,000
     * ms). DEFAULT waits 30,000 ms, HIGHEST waits 1,000 ms, and VERY_LOW waits a full day and
     * carries the DEVICE_IDLE flag.
     */
    override fun get(): SchedulerConfig {
        val clock = WallTimeClock()
        val hashMap = HashMap<Priority, SchedulerConfig.ConfigValue>()
        val emptySet = emptySet<SchedulerConfig.Flag>()
        hashMap[Priority.DEFAULT] = configValue(30000L, 86400000L, emptySet)
        hashMap[Priority.HIGHEST] = configValue(1000L, 86400000L, emptySet)
        val flags = arrayOf(SchedulerConfig.Flag.DEVICE_IDLE)
        // The single-flag set is wrapped unmodifiable. The other two priorities share one empty
        // set.
        val set1: Set<SchedulerConfig.Flag> = Collections.unmodifiableSet(HashSet(Arrays.asList(*flags)))
        hashMap[Priority.VERY_LOW] = configValue(86400000L, 86400000L, set1)
        // Map keys are distinct Priority constants, so a count below Priority.values().size means
        // some constant has no entry. Building is refused in that case instead of producing a
        // partial config.
        if (hashMap.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        // SchedulerConfig's own constructor is package-private; its public builder takes the same
        // clock and values.
        val builder = SchedulerConfig.builder().setClock(clock)
        // Each configured priority is handed to the builder once. The clock was set beforehand, so
        // build sees both the clock and every entry.
        hashMap.forEach { (priority, value) -> builder.addConfig(priority, value) }
        return builder.build()
    }

    /** Builds one ConfigValue: delay, maximum allowed delay and flags. */
    private fun configValue(delta: Long, maxAllowedDelay: Long, flags: Set<SchedulerConfig.Flag>): SchedulerConfig.ConfigValue {
        return SchedulerConfig.ConfigValue.builder()
            .setDelta(delta)
            .setMaxAllowedDelay(maxAllowedDelay)
            .setFlags(flags)
            .build()
    }

    companion object {
        /**
         * Calendar.getInstance starts in the default zone and locale. The zone is replaced with
         * dateTime.d before the instant dateTime.c is applied, so the calendar fields are computed
         * in d's zone.
         */
        fun toCalendar(dateTime: b8.b_2): Calendar {
            val calendar = Calendar.getInstance()
            calendar.setTimeZone(dateTime.d)
            calendar.setTimeInMillis(dateTime.c)
            return calendar
        }

        /**
         * The result is Date(c - d.rawOffset). For example, c = 10,000,000 with a raw offset of
         * 3,600,000 gives Date(6,400,000). The raw offset excludes any daylight-saving shift.
         */
        fun toDate(dateTime: b8.b_2): Date {
            val time = dateTime.c
            val rawOffset = dateTime.d.getRawOffset()
            return Date(time - rawOffset.toLong())
        }

        /**
         * Only chars below '~' (code 126) index CHAR_TO_TOKEN by their code. For example, 'a'
         * reads entry 97, while '~' and every higher char give 0.
         */
        fun decodeChar(ch: Char): Byte {
            return if (ch < '~') CharMappings.CHAR_TO_TOKEN[ch.code] else 0.toByte()
        }

        /**
         * The message comes first and the condition second. A false condition throws
         * IllegalArgumentException carrying that message.
         */
        fun checkArgumentMessage(errorMessage: String, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage)
            }
        }

        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Delegates with a fixed message, so a null argument throws NullPointerException rather
         * than IllegalArgumentException.
         */
        fun requireNonNull(obj: Any?) {
            requireNonNullMessage(obj, "Argument must not be null")
        }

        fun requireNonNullMessage(obj: Any?, message: String) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * convert is how many target units make one source unit. TimeUnit.convert truncates, so it
         * is 0 when the target is coarser. For 1.5 SECONDS to MILLISECONDS, convert is 1000 and
         * the result is 1500.0. For 90 SECONDS to MINUTES, convert is 0, so 90 is divided by 60 to
         * give 1.5.
         */
        fun convertDuration(value: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
            val convert = targetUnit.toTimeUnit().convert(1L, sourceUnit.toTimeUnit())
            return if (convert > 0) {
                value * convert
            } else {
                value / sourceUnit.toTimeUnit().convert(1L, targetUnit.toTimeUnit())
            }
        }

        /**
         * TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE
         * on overflow. For example, 90 SECONDS becomes 1 MINUTE.
         */
        fun convertTime(sourceDuration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            return targetUnit.toTimeUnit().convert(sourceDuration, sourceUnit.toTimeUnit())
        }

        /**
         * The capacity is only a starting guess, since escapes lengthen the output. Control bytes
         * 7 to 13, quotes and the backslash get C-style escapes. Other printable ASCII from 32 to
         * 126 is copied as is. Everything else becomes a backslash and three octal digits.
         */
        fun escapeBytes(input: h_2): String {
            val builder = StringBuilder(input.size())
            for (i in 0 until input.size()) {
                // Masking turns the signed byte into 0..255. Byte -1 becomes 255 and so gets an
                // octal escape.
                val byteValue = input.b(i).toInt() and 255
                when (byteValue) {
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    else -> {
                        if (byteValue in 32..126) {
                            builder.append(byteValue.toChar())
                        } else {
                            // Each digit is 48 ('0') plus a 3-bit group, taking 2 high bits and
                            // then 3 and 3. For example, 255 gives \377 and 0 gives \000.
                            builder.append('\\')
                            builder.append((48 + (byteValue ushr 6 and 3)).toChar())
                            builder.append((48 + (byteValue ushr 3 and 7)).toChar())
                            builder.append((48 + (byteValue and 7)).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        /**
         * A ref that is neither the closed marker nor a Segment fails the cast with
         * ClassCastException.
         */
        fun requireSegment(ref: Any): Segment<*> {
            // The CLOSED marker is compared by identity (SegmentOrClosed.isClosed).
            if (SegmentOrClosed<Nothing>(ref).isClosed) {
                throw IllegalStateException("Does not contain segment")
            }
            return ref as Segment<*>
        }

        /**
         * A null view, a null context or a missing window token makes this a no-op. Any exception
         * from the input method service is swallowed, and hiding uses no flags.
         */
        @JvmStatic
        fun hideKeyboard(view: View?) {
            if (view != null) {
                if (view.getContext() != null) {
                    try {
                        val context: Context? = view.getContext()
                        val binder: IBinder? = view.getWindowToken()
                        if (!(context == null || binder == null)) {
                            // The safe cast yields null if the service is not an
                            // InputMethodManager, and the call is then skipped.
                            val systemService: InputMethodManager? = context.getSystemService("input_method") as? InputMethodManager
                            systemService?.hideSoftInputFromWindow(binder, 0)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        /**
         * Returns true exactly when ref is the closed marker, the same case in which
         * requireSegment throws.
         */
        fun isPending(ref: Any): Boolean {
            return SegmentOrClosed<Nothing>(ref).isClosed
        }

        /**
         * Response code 0 is BillingResponseCode.OK. Every other code counts as failure.
         */
        fun isBillingOk(result: BillingResult): Boolean {
            return result.getResponseCode() == 0
        }

        /**
         * A null value is still written under the key, as JsonNull.
         */
        fun putOptionalBoolean(store: JsonObjectBuilder, key: String, boolValue: Boolean?) {
            val descriptor: SerialDescriptor = jsonUnquotedLiteralDescriptor
            // put replaces any value already stored under key.
            store.put(key, if (boolValue == null) JsonNull else JsonPrimitive(boolValue))
        }

        /**
         * The key is written even when value is null.
         */
        fun putString(store: JsonObjectBuilder, key: String, value: String?) {
            store.put(key, JsonPrimitive(value))
        }

        @JvmStatic
        fun showKeyboard(view: View?) {
            // Unlike hideKeyboard, this has no try block, and the unchecked cast throws if the
            // service has another type. Flag 1 is SHOW_IMPLICIT.
            if (view == null || view.getContext() == null) return
            val systemService: InputMethodManager? = view.getContext().getSystemService("input_method") as InputMethodManager?
            systemService?.showSoftInput(view, 1)
        }

        @JvmField
        var uiModeManager: UiModeManager? = null
    }
}
