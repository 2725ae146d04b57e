// Stand-in for androidx.health.connect:connect-client TimeRangeFilter (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.time

import androidx.health.connect.client.HealthPermissionNames
import androidx.health.connect.client.records.Record
import java.time.Instant

/** A time range, start inclusive and end exclusive; a missing bound is open. */
class TimeRangeFilter private constructor(val startTime: Instant?, val endTime: Instant?) {

    /** Whether the record starts within the range. */
    internal fun contains(record: Record): Boolean {
        val start = HealthPermissionNames.startOf(record)
        return (startTime == null || !start.isBefore(startTime)) && (endTime == null || start.isBefore(endTime))
    }

    companion object {
        @JvmStatic
        fun between(startTime: Instant, endTime: Instant): TimeRangeFilter {
            require(startTime.isBefore(endTime)) { "end time needs be after start time" }
            return TimeRangeFilter(startTime, endTime)
        }

        @JvmStatic
        fun before(endTime: Instant): TimeRangeFilter = TimeRangeFilter(null, endTime)

        @JvmStatic
        fun after(startTime: Instant): TimeRangeFilter = TimeRangeFilter(startTime, null)
    }
}
