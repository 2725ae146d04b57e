/*
 * Turns a GifDrawable's byte buffer into a ByteArray resource for Glide, trims long stack-trace
 * arrays to their two ends, and acts as a Glide Lifecycle that starts each listener as soon as it
 * is added and never removes it. The companion gathers unrelated static helpers: it reads the
 * signed-in Firebase user's sanitized ID and name, builds that user's database reference and a
 * PartnerConnection from a DivView, attaches suppressed causes during flow collection, formats
 * stack traces, checks for null, aligns progression ends and looks up colour names. No instance
 * state is kept, so the helpers and overrides can be called in any order.
 */
package app.view

import util.TextSanitizer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import kotlinx.coroutines.flow.FlowCollector
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Implements Glide's ResourceTranscoder and Lifecycle and r5.a_2 through transcode, d, addListener
 * and removeListener below; the companion holds static
 * helpers for the signed-in user, exceptions, progressions and colour names.
 */
class RemoteLogger : ResourceTranscoder<GifDrawable, ByteArray>, Lifecycle, r5.a_2 {

    companion object {

        /**
         * Returns the current user's ID, or null when nobody is signed in or it cannot be read.
         */
        @JvmStatic
        fun currentUserId(): String? {
            // currentUser is null when nobody is signed in, which ends the lookup before the
            // sanitizer runs.
            val user = FirebaseAuth.getInstance().currentUser ?: return null
            // Any exception thrown while sanitizing the uid becomes null instead of propagating,
            // so callers only ever get a string or null.
            return try {
                TextSanitizer.sanitize(user.uid)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Uses the display name of the user when it sanitizes to non-null; otherwise the first
         * entry of providerData whose display name survives sanitizing; null if none.
         */
        @JvmStatic
        fun currentUserName(): String? {
            // As in currentUserId, having no signed-in user yields null at once; unlike there,
            // exceptions from sanitizing are not caught and reach the caller.
            val user = FirebaseAuth.getInstance().currentUser ?: return null
            return TextSanitizer.sanitize(user.displayName)
                ?: user.providerData.firstNotNullOfOrNull { TextSanitizer.sanitize(it.displayName) }
        }

        /**
         * Path is users/<uid of the user>.
         */
        @JvmStatic
        fun userDocument(user: FirebaseUser): DatabaseReference {
            // getReference() with no path gives the database root, and each child call appends one
            // path segment; this only builds a reference and reads or writes nothing.
            return FirebaseDatabase.getInstance().getReference()
                .child("users")
                .child(user.uid)
        }

        /**
         * The !! throws NullPointerException when no user is signed in, so this must only be
         * called after sign-in; otherwise it is the same as userDocument for the current user.
         */
        @JvmStatic
        fun currentUserDocument(): DatabaseReference {
            return userDocument(FirebaseAuth.getInstance().currentUser!!)
        }

        /**
         * Packs the view's dataTag.a and logId, then the given action log ID, in that order, into
         * a new PartnerConnection.
         */
        @JvmStatic
        fun createLogEntry(
            scope: DivView,
            actionLogId: String,
        ): PartnerConnection {
            return PartnerConnection(
                scope.dataTag.a,
                scope.logId,
                actionLogId,
            )
        }

        /**
         * Runs block on collector with cause as its argument. If block throws a throwable other
         * than cause, cause is attached to it as suppressed before the rethrow, so the earlier
         * failure stays visible in the trace; if block rethrows cause itself, it propagates
         * unchanged.
         */
        @JvmStatic
        suspend fun runSafely(collector: FlowCollector<*>, block: suspend FlowCollector<*>.(Throwable?) -> Unit, cause: Throwable?) {
            try {
                collector.block(cause)
            } catch (throwable: Throwable) {
                // The identity check keeps a throwable from suppressing itself, which
                // Throwable.addSuppressed rejects with IllegalArgumentException.
                if (cause != null && cause !== throwable) {
                    addSuppressedException(throwable, cause)
                }
                throw throwable
            }
        }

        /**
         * Applies the same identity guard as runSafely, so callers can pass any pair without
         * checking whether both are the same object.
         */
        @JvmStatic
        fun addSuppressedException(throwable: Throwable, exception: Throwable) {
            if (throwable !== exception) {
                throwable.addSuppressed(exception)
            }
        }

        /**
         * Returns the whole trace as printStackTrace writes it, including causes and suppressed
         * exceptions, as one string.
         */
        @JvmStatic
        fun stackTraceToString(throwable: Throwable): String {
            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            throwable.printStackTrace(printWriter)
            // Flushing makes sure all text written through the PrintWriter has reached the
            // StringWriter before it is read.
            printWriter.flush()
            return writer.toString()
        }

        /**
         * Throws NullPointerException carrying message when value is null and returns normally
         * otherwise.
         */
        @JvmStatic
        fun checkNotNull(value: Any?, message: String) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Returns the last value the progression from first toward last actually reaches. With a
         * positive step, last is lowered onto the grid of steps starting at first; with a negative
         * step, it is raised. Empty progressions return last unchanged, and a zero step throws.
         */
        @JvmStatic
        fun coerceProgressionLast(first: Int, last: Int, step: Int): Int {
            return when {
                step > 0 -> {
                    if (first < last) {
                        // Kotlin's % keeps the sign of the dividend, so a negative remainder is
                        // shifted up by step to land in 0 until step; for example, -7 % 3 is -1
                        // and becomes 2.
                        var lastMod = last % step
                        if (lastMod < 0) {
                            lastMod += step
                        }
                        var firstMod = first % step
                        if (firstMod < 0) {
                            firstMod += step
                        }
                        // The normalized difference of the two remainders is how far last lies
                        // past the final grid point. Example: first 0, last 10 and step 3 give
                        // lastMod 1, firstMod 0 and difference 1, so the result is 9 (0, 3, 6, 9).
                        var difference = (lastMod - firstMod) % step
                        if (difference < 0) {
                            difference += step
                        }
                        last - difference
                    } else {
                        last
                    }
                }

                // This is the mirror case for a falling progression: the step is made positive and
                // last is raised by the gap. Example: first 10, last 0 and step -3 give firstMod
                // 1, lastMod 0 and difference 1, so the result is 1 (10, 7, 4, 1).
                step < 0 -> if (first > last) {
                    val absStep = -step
                    var firstMod = first % absStep
                    if (firstMod < 0) {
                        firstMod += absStep
                    }
                    var lastMod = last % absStep
                    if (lastMod < 0) {
                        lastMod += absStep
                    }
                    var difference = (firstMod - lastMod) % absStep
                    if (difference < 0) {
                        difference += absStep
                    }
                    last + difference
                } else {
                    last
                }

                else -> throw IllegalArgumentException("Step is zero.")
            }
        }

        /**
         * Matches only the exact int values listed; any other value, even one that differs
         * slightly, returns the string "empty".
         */
        @JvmStatic
        fun colorName(color: Int): String = when (color) {
            -16757440 -> "TEAL_900"
            -16752540 -> "CYAN_900"
            -16750244 -> "TEAL_800"
            -16746133 -> "TEAL_700"
            -16743537 -> "CYAN_800"
            -16742021 -> "TEAL_600"
            -16738680 -> "TEAL_500"
            -16738393 -> "CYAN_700"
            -16732991 -> "CYAN_600"
            -16728876 -> "CYAN_500"
            -16711681 -> "BRAND_DARK_BLUE"
            -16689253 -> "LIGHT_BLUE_900"
            -16615491 -> "LIGHT_BLUE_800"
            -16611119 -> "LIGHT_BLUE_700"
            -16540699 -> "LIGHT_BLUE_600"
            -16537100 -> "LIGHT_BLUE_500"
            -15906911 -> "BLUE_900"
            -15374912 -> "BLUE_800"
            -15108398 -> "BLUE_700"
            -15064194 -> "INDIGO_900"
            -14983648 -> "GREEN_900"
            -14776091 -> "BLUE_600"
            -14641678 -> "BLUE_500"
            -14606047 -> "GREY_900"
            -14273992 -> "BLUE_GREY_900"
            -14244198 -> "TEAL_400"
            -14235942 -> "CYAN_400"
            -14142061 -> "INDIGO_800"
            -14043402 -> "LIGHT_BLUE_400"
            -13730510 -> "GREEN_800"
            -13615201 -> "INDIGO_700"
            -13558894 -> "DEEP_PURPLE_900"
            -13407970 -> "LIGHT_GREEN_900"
            -13154481 -> "BLUE_GREY_800"
            -13070788 -> "GREEN_700"
            -13022805 -> "INDIGO_600"
            -12703965 -> "BROWN_900"
            -12627531 -> "INDIGO_500"
            -12434878 -> "GREY_800"
            -12409355 -> "BLUE_400"
            -12345273 -> "GREEN_600"
            -12245088 -> "DEEP_PURPLE_800"
            -12232092 -> "BLUE_GREY_700"
            -11922292 -> "PURPLE_900"
            -11751600 -> "GREEN_500"
            -11684180 -> "TEAL_300"
            -11677471 -> "CYAN_300"
            -11652050 -> "BROWN_800"
            -11549705 -> "LIGHT_BLUE_300"
            -11457112 -> "DEEP_PURPLE_700"
            -11243910 -> "BLUE_GREY_600"
            -11171025 -> "LIGHT_GREEN_800"
            -10720320 -> "INDIGO_400"
            -10665929 -> "BROWN_700"
            -10603087 -> "DEEP_PURPLE_600"
            -10453621 -> "BLUE_GREY_500"
            -10395295 -> "GREY_700"
            -10177034 -> "BLUE_300"
            -10044566 -> "GREEN_400"
            -10011977 -> "DEEP_PURPLE_500"
            -9920712 -> "LIGHT_GREEN_700"
            -9823334 -> "PURPLE_800"
            -9614271 -> "BROWN_600"
            -9079435 -> "GREY_600"
            -8875876 -> "BLUE_GREY_400"
            -8825528 -> "BROWN_500"
            -8812853 -> "INDIGO_300"
            -8708190 -> "PURPLE_700"
            -8604862 -> "LIGHT_GREEN_600"
            -8497214 -> "DEEP_PURPLE_400"
            -8336444 -> "TEAL_200"
            -8331542 -> "CYAN_200"
            -8271996 -> "GREEN_300"
            -8268550 -> "LIGHT_BLUE_200"
            -8227049 -> "LIME_900"
            -7860657 -> "PINK_900"
            -7617718 -> "LIGHT_GREEN_500"
            -7508381 -> "BROWN_400"
            -7461718 -> "PURPLE_600"
            -7297874 -> "BLUE_GREY_300"
            -7288071 -> "BLUE_200"
            -6982195 -> "DEEP_PURPLE_300"
            -6543440 -> "PURPLE_500"
            -6501275 -> "LIGHT_GREEN_400"
            -6382300 -> "LIME_800"
            -6381922 -> "GREY_500"
            -6313766 -> "INDIGO_200"
            -6190977 -> "BROWN_300"
            -5908825 -> "GREEN_200"
            -5552196 -> "PURPLE_400"
            -5434281 -> "PINK_800"
            -5319295 -> "LIGHT_GREEN_300"
            -5262293 -> "LIME_700"
            -5194043 -> "BLUE_GREY_200"
            -5054501 -> "TEAL_100"
            -5051406 -> "CYAN_100"
            -5005861 -> "DEEP_PURPLE_200"
            -4987396 -> "LIGHT_BLUE_100"
            -4776932 -> "RED_900"
            -4560696 -> "PURPLE_300"
            -4464901 -> "BLUE_100"
            -4412764 -> "BROWN_200"
            -4342339 -> "GREY_400"
            -4246004 -> "DEEP_ORANGE_900"
            -4142541 -> "LIME_600"
            -4056997 -> "PINK_700"
            -3814679 -> "INDIGO_100"
            -3808859 -> "LIGHT_GREEN_200"
            -3790808 -> "RED_800"
            -3610935 -> "GREEN_100"
            -3285959 -> "LIME_500"
            -3238952 -> "PURPLE_200"
            -3155748 -> "BLUE_GREY_100"
            -3029783 -> "DEEP_PURPLE_100"
            -2937041 -> "RED_700"
            -2825897 -> "LIME_400"
            -2634552 -> "BROWN_100"
            -2614432 -> "PINK_600"
            -2604267 -> "DEEP_ORANGE_800"
            -2300043 -> "LIME_300"
            -2298424 -> "LIGHT_GREEN_100"
            -2039584 -> "GREY_300"
            -2034959 -> "TEAL_50"
            -2033670 -> "CYAN_50"
            -1982745 -> "PURPLE_100"
            -1968642 -> "LIGHT_BLUE_50"
            -1838339 -> "BLUE_50"
            -1754827 -> "RED_600"
            -1739917 -> "RED_300"
            -1684967 -> "DEEP_ORANGE_700"
            -1683200 -> "ORANGE_900"
            -1642852 -> "LIME_200"
            -1512714 -> "INDIGO_50"
            -1509911 -> "GREEN_50"
            -1499549 -> "PINK_500"
            -1294214 -> "PINK_400"
            -1249295 -> "BLUE_GREY_50"
            -1185802 -> "DEEP_PURPLE_50"
            -1118482 -> "GREY_200"
            -1092784 -> "RED_400"
            -1086464 -> "ORANGE_800"
            -1074534 -> "RED_200"
            -1053719 -> "BROWN_50"
            -1023342 -> "PINK_300"
            -985917 -> "LIME_100"
            -919319 -> "LIGHT_GREEN_50"
            -793099 -> "PURPLE_50"
            -769226 -> "RED_500"
            -765666 -> "DEEP_ORANGE_600"
            -749647 -> "PINK_200"
            -689152 -> "ORANGE_700"
            -688361 -> "YELLOW_900"
            -657931 -> "GREY_100"
            -476208 -> "PINK_100"
            -415707 -> "YELLOW_800"
            -394265 -> "LIME_50"
            -328966 -> "GREY_50"
            -291840 -> "ORANGE_600"
            -278483 -> "YELLOW_700"
            -267801 -> "DEEP_ORANGE_50"
            -203540 -> "PINK_50"
            -141259 -> "YELLOW_600"
            -43230 -> "DEEP_ORANGE_500"
            -37120 -> "AMBER_900"
            -36797 -> "DEEP_ORANGE_400"
            -30107 -> "DEEP_ORANGE_300"
            -28928 -> "AMBER_800"
            -26624 -> "ORANGE_500"
            -24576 -> "AMBER_700"
            -22746 -> "ORANGE_400"
            -21615 -> "DEEP_ORANGE_200"
            -19712 -> "AMBER_600"
            -18611 -> "ORANGE_300"
            -16121 -> "AMBER_500"
            -13784 -> "AMBER_400"
            -13184 -> "ORANGE_200"
            -13124 -> "DEEP_ORANGE_100"
            -12846 -> "RED_100"
            -10929 -> "AMBER_300"
            -8062 -> "AMBER_200"
            -8014 -> "ORANGE_100"
            -5317 -> "YELLOW_500"
            -5138 -> "RED_50"
            -4941 -> "AMBER_100"
            -4520 -> "YELLOW_400"
            -3722 -> "YELLOW_300"
            -3104 -> "ORANGE_50"
            -2659 -> "YELLOW_200"
            -1823 -> "AMBER_50"
            -1596 -> "YELLOW_100"
            -537 -> "YELLOW_50"
            else -> "empty"
        }
    }

    /**
     * Produces the GIF's bytes as a ByteArray resource; options are not read.
     */
    override fun transcode(resource: Resource<GifDrawable>, options: Options): Resource<ByteArray> {
        val buffer = resource.get().buffer
        // Only a writable buffer backed by an array exposes that array; read-only and direct
        // buffers go straight to the copy path.
        val safeArray = if (!buffer.isReadOnly && buffer.hasArray()) {
            // Offset, limit and backing array, as Glide's ByteBufferUtil.SafeArray holds them.
            Triple(buffer.arrayOffset(), buffer.limit(), buffer.array())
        } else {
            null
        }
        // Use the backing array directly only when it covers the whole buffer, else copy
        val bytes = if (safeArray != null && safeArray.first == 0 && safeArray.second == safeArray.third.size) {
            // This is the buffer's own storage, not a copy, so any later write to either one is
            // seen by both.
            buffer.array()
        } else {
            // The read-only duplicate has its own position, so rewinding and reading it leaves the
            // original buffer's position untouched; the bytes from index 0 up to limit are copied.
            val readOnlyBuffer = buffer.asReadOnlyBuffer()
            val copy = ByteArray(readOnlyBuffer.limit())
            readOnlyBuffer.position(0)
            readOnlyBuffer.get(copy)
            copy
        }
        return BytesResource(bytes)
    }

    /**
     * Keeps stack-trace arrays at most 1024 long. Short arrays come back as the same array; longer
     * ones become a new array of the first 512 and last 512 elements, dropping the middle.
     * Example: 2000 elements keep indices 0–511 and 1488–1999.
     */
    override fun d(elements: Array<StackTraceElement?>): Array<StackTraceElement?> {
        if (elements.size <= 1024) {
            return elements
        }

        return arrayOfNulls<StackTraceElement>(1024).apply {
            java.lang.System.arraycopy(elements, 0, this, 0, 512)
            java.lang.System.arraycopy(elements, elements.size - 512, this, 512, 512)
        }
    }

    override fun addListener(listener: LifecycleListener) {
        // onStart fires at once on registration; removeListener is a no-op.
        listener.onStart()
    }

    /**
     * addListener registers nothing, so there is nothing to remove.
     */
    override fun removeListener(listener: LifecycleListener) = Unit
}
