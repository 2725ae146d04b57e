/*
 * Holds one shared map from Key to Paint and one shared Paint. Key compares and hashes its float
 * array by content together with the scale, so two keys built from separate but equal arrays
 * match.
 */
package app.view

import android.graphics.Paint
import java.util.Arrays

object PaintCache {
    @JvmField
    val cache = LinkedHashMap<Key, Paint>()
    @JvmField
    val paint = Paint()

    class Key(@JvmField val values: FloatArray, @JvmField val scale: Float) {
        override fun equals(other: Any?): Boolean {
            return other is Key &&
                other.scale == scale &&
                Arrays.equals(other.values, values)
        }

        override fun hashCode(): Int {
            return 31 * Arrays.hashCode(values) + java.lang.Float.floatToIntBits(scale)
        }
    }
}
