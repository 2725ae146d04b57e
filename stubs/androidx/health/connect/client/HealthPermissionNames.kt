// Stand-in helper of the Health Connect client stand-in (the client is not served): permission names and record times.
package androidx.health.connect.client

import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.Record
import java.time.Instant
import kotlin.reflect.KClass

internal object HealthPermissionNames {

    private const val PREFIX = "android.permission.health."

    /** HydrationRecord -> "HYDRATION", as the provider names its data types. */
    private fun dataType(recordType: KClass<out Record>): String {
        val name = recordType.simpleName ?: throw IllegalArgumentException("anonymous record type")
        return name.removeSuffix("Record").replace(Regex("([a-z])([A-Z])"), "$1_$2").uppercase()
    }

    fun read(recordType: KClass<out Record>): String = PREFIX + "READ_" + dataType(recordType)

    fun write(recordType: KClass<out Record>): String = PREFIX + "WRITE_" + dataType(recordType)

    fun startOf(record: Record): Instant = when (record) {
        is HydrationRecord -> record.startTime
        else -> Instant.EPOCH
    }
}
