// Stand-in for androidx.health.connect:connect-client HydrationRecord (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Volume
import java.time.Instant
import java.time.ZoneOffset

/** A volume of water drunk over a time interval. */
class HydrationRecord(
    val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    val volume: Volume,
    override val metadata: Metadata = Metadata.EMPTY,
) : Record {

    init {
        require(startTime.isBefore(endTime)) { "startTime must be before endTime." }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HydrationRecord) return false
        return startTime == other.startTime && startZoneOffset == other.startZoneOffset &&
            endTime == other.endTime && endZoneOffset == other.endZoneOffset &&
            volume == other.volume && metadata == other.metadata
    }

    /**
     * The zone offsets are left out of the hash, so records that differ only in offset share a
     * hash code while equals still tells them apart.
     */
    override fun hashCode(): Int {
        var result = startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + volume.hashCode()
        result = 31 * result + metadata.hashCode()
        return result
    }

    override fun toString(): String =
        "HydrationRecord(startTime=$startTime, endTime=$endTime, volume=$volume, id=${metadata.id})"
}
