// Stand-in for androidx.health.connect:connect-client HealthConnectClient (Health Connect is a host app; the client is not served): keeps the records written to it in memory (InMemoryHealthConnect).
package androidx.health.connect.client

import android.content.Context
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.reflect.KClass

/** Reads and writes records of the Health Connect provider; here the in-memory store. */
interface HealthConnectClient {

    val permissionController: PermissionController

    suspend fun insertRecords(records: List<Record>): InsertRecordsResponse

    suspend fun updateRecords(records: List<Record>)

    suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter)

    suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T>

    companion object {
        const val DEFAULT_PROVIDER_PACKAGE_NAME = "com.google.android.apps.healthdata"
        /** Opens the provider's settings (permissions of each app). */
        const val ACTION_HEALTH_CONNECT_SETTINGS = "androidx.health.ACTION_HEALTH_CONNECT_SETTINGS"
        const val SDK_UNAVAILABLE = 1
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3

        /** SDK_AVAILABLE unless a test set InMemoryHealthConnect.sdkStatus. */
        @JvmStatic
        @JvmOverloads
        fun getSdkStatus(context: Context, providerPackageName: String = DEFAULT_PROVIDER_PACKAGE_NAME): Int =
            InMemoryHealthConnect.sdkStatus

        // Both arguments are ignored here; the public client binds to the provider package it is
        // given.
        @JvmStatic
        @JvmOverloads
        fun getOrCreate(context: Context, providerPackageName: String = DEFAULT_PROVIDER_PACKAGE_NAME): HealthConnectClient {
            if (InMemoryHealthConnect.sdkStatus != SDK_AVAILABLE) {
                throw IllegalStateException("Service not available")
            }
            return InMemoryHealthConnect.client
        }
    }
}
