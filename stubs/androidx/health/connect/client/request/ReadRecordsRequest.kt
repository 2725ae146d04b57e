// Stand-in for androidx.health.connect:connect-client ReadRecordsRequest (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.request

import androidx.health.connect.client.records.Record
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.reflect.KClass

/** Reads the records of one type within a time range. */
class ReadRecordsRequest<T : Record>(
    val recordType: KClass<T>,
    val timeRangeFilter: TimeRangeFilter,
    val ascendingOrder: Boolean = true,
)
