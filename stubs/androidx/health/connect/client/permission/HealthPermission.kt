// Stand-in for androidx.health.connect:connect-client HealthPermission (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.permission

import androidx.health.connect.client.HealthPermissionNames
import androidx.health.connect.client.records.Record
import kotlin.reflect.KClass

/** Names of the read and write permissions of a record type. */
class HealthPermission private constructor() {

    companion object {
        /** e.g. "android.permission.health.READ_HYDRATION" for HydrationRecord. */
        @JvmStatic
        fun getReadPermission(recordType: KClass<out Record>): String = HealthPermissionNames.read(recordType)

        @JvmStatic
        fun getWritePermission(recordType: KClass<out Record>): String = HealthPermissionNames.write(recordType)
    }
}
