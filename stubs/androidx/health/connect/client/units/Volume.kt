// Stand-in for androidx.health.connect:connect-client Volume (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.units

/** A volume, kept in liters. */
class Volume private constructor(private val liters: Double) : Comparable<Volume> {

    val inLiters: Double
        get() = liters

    val inMilliliters: Double
        get() = liters * 1000.0

    override fun compareTo(other: Volume): Int = liters.compareTo(other.liters)

    override fun equals(other: Any?): Boolean = other is Volume && other.liters == liters

    override fun hashCode(): Int = liters.hashCode()

    override fun toString(): String = "$liters L"

    companion object {
        @JvmStatic
        fun liters(value: Double): Volume = Volume(value)

        @JvmStatic
        fun milliliters(value: Double): Volume = Volume(value / 1000.0)
    }
}
