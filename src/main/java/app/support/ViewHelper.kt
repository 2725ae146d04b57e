package app.support

import android.app.UiModeManager
import android.content.Context
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.health.platform.client.proto.h_2
import com.android.billingclient.api.BillingResult
import da.v_2
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import na.L
import oa.i_2
import oa.t_2
import oa.w_2
import pa.l_2

/**
 * Every priority must have an entry, or the check below throws. 30000 ms is 30 s and 86400000 ms
 * is 24 h, and VERY_LOW also requires DEVICE_IDLE.
 */
open class ViewHelper : Y3.b_2<c4.b_2> {
    override fun get(): c4.b_2 {
        val clock = K2.h_2()
        val hashMap = HashMap<T3.e_2, c4.c_2>()
        val emptySet = emptySet<c4.f_2.b_2>()
        hashMap[T3.e_2.DEFAULT] = c4.c_2(30000L, 86400000L, emptySet)
        hashMap[T3.e_2.HIGHEST] = c4.c_2(1000L, 86400000L, emptySet)
        val flags = arrayOf(c4.f_2.b_2.DEVICE_IDLE)
        val set1: Set<c4.f_2.b_2> = Collections.unmodifiableSet(HashSet(Arrays.asList(*flags)))
        hashMap[T3.e_2.VERY_LOW] = c4.c_2(86400000L, 86400000L, set1)
        // The keys are always drawn from the enum, so a smaller key set means some priority was
        // left out.
        if (hashMap.keys.size < T3.e_2.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        return c4.b_2(clock, hashMap)
    }

    companion object {
        fun toCalendar(dateTime: b8.b_2): Calendar {
            val calendar = Calendar.getInstance()
            calendar.setTimeZone(dateTime.d)
            calendar.setTimeInMillis(dateTime.c)
            return calendar
        }

        /**
         * Only the raw offset is subtracted; any daylight-saving shift is left in.
         */
        fun toDate(dateTime: b8.b_2): Date {
            val time = dateTime.c
            val rawOffset = dateTime.d.getRawOffset()
            return Date(time - rawOffset.toLong())
        }

        /**
         * '~' and every character above it give 0 without a table lookup.
         */
        fun decodeChar(ch: Char): Byte {
            return if (ch < '~') l_2.b[ch.code] else 0.toByte()
        }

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

        fun requireNonNull(obj: Any?) {
            requireNonNullMessage(obj, "Argument must not be null")
        }

        fun requireNonNullMessage(obj: Any?, message: String) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * TimeUnit.convert truncates, so converting 1 of a finer unit into a coarser one gives 0.
         * In that case the code divides instead: 2500 ms to seconds is 2500 / 1000 = 2.5, while
         * 2.5 s to ms is 2.5 × 1000 = 2500.
         */
        fun convertDuration(value: Double, sourceUnit: W9.c_2, targetUnit: W9.c_2): Double {
            val convert = targetUnit.timeUnit.convert(1L, sourceUnit.timeUnit)
            return if (convert > 0) {
                value * convert
            } else {
                value / sourceUnit.timeUnit.convert(1L, targetUnit.timeUnit)
            }
        }

        /**
         * Truncates toward zero, so 1500 ms becomes 1 s.
         */
        fun convertTime(sourceDuration: Long, sourceUnit: W9.c_2, targetUnit: W9.c_2): Long {
            return targetUnit.timeUnit.convert(sourceDuration, sourceUnit.timeUnit)
        }

        /**
         * C-style escaping. Printable ASCII 32 to 126 is copied as is, and other bytes become
         * three octal digits, so 0 gives \000 and 255 gives \377.
         */
        fun escapeBytes(input: h_2): String {
            val builder = StringBuilder(input.size())
            for (i in 0 until input.size()) {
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

        fun requireSegment(ref: Any): v_2 {
            // The da.d_2.a marker is compared by identity.
            if (ref === da.d_2.a) {
                throw IllegalStateException("Does not contain segment")
            }
            return ref as v_2
        }

        /**
         * Does nothing when the view, its context or its window token is missing, and it swallows
         * any exception.
         */
        fun hideKeyboard(view: View?) {
            if (view != null) {
                if (view.getContext() != null) {
                    try {
                        val context: Context? = view.getContext()
                        val binder: IBinder? = view.getWindowToken()
                        if (!(context == null || binder == null)) {
                            val systemService: InputMethodManager? = context.getSystemService("input_method") as? InputMethodManager
                            systemService?.hideSoftInputFromWindow(binder, 0)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        fun isPending(ref: Any): Boolean {
            return ref === da.d_2.a
        }

        /**
         * Code 0 is BillingResponseCode.OK.
         */
        fun isBillingOk(result: BillingResult): Boolean {
            return result.getResponseCode() == 0
        }

        /**
         * A null value is still written under the key, as w_2.INSTANCE.
         */
        fun putOptionalBoolean(store: H6.a_2, key: String, boolValue: Boolean?) {
            val descriptor: L = i_2.a
            store.e(key, if (boolValue == null) w_2.INSTANCE else t_2(boolValue, false, null))
        }

        fun putString(store: H6.a_2, key: String, value: String?) {
            store.e(key, i_2.b(value))
        }

        fun showKeyboard(view: View?) {
            if (view == null || view.getContext() == null) return
            val systemService: InputMethodManager? = view.getContext().getSystemService("input_method") as InputMethodManager?
            systemService?.showSoftInput(view, 1)
        }

        @JvmField
        var uiModeManager: UiModeManager? = null
    }
}
