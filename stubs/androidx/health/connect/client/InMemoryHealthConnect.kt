// Stand-in for the Health Connect provider app (a host app, not served): the records and granted permissions, in memory.
package androidx.health.connect.client

import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.reflect.KClass

/**
 * What the Health Connect provider app would hold: the records written through
 * [HealthConnectClient] (each gets an id on insert) and the permissions the user granted. Tests
 * set [sdkStatus], grant permissions, and read or seed [records]; [reset] empties it.
 */
object InMemoryHealthConnect {

    @JvmStatic
    @Volatile
    var sdkStatus: Int = HealthConnectClient.SDK_AVAILABLE

    @JvmStatic
    val grantedPermissions: MutableSet<String> = java.util.Collections.synchronizedSet(LinkedHashSet())

    private val store = ArrayList<Record>()
    private var nextId = 1L

    /** A copy of the stored records, in insertion order. */
    @JvmStatic
    val records: List<Record>
        get() = synchronized(store) { ArrayList(store) }

    @JvmStatic
    fun reset() {
        synchronized(store) {
            store.clear()
            nextId = 1L
        }
        grantedPermissions.clear()
        sdkStatus = HealthConnectClient.SDK_AVAILABLE
    }

    /** Stores the records as a write by another app would; returns their ids. */
    @JvmStatic
    fun insert(records: List<Record>): List<String> = synchronized(store) {
        // Ids count up from 1 until reset. For example, two records inserted into a fresh store
        // get "record-1" and "record-2".
        records.map { record ->
            val id = "record-" + nextId++
            store.add(withId(record, id))
            id
        }
    }

    /**
     * Only HydrationRecord is kept, so inserting any other record type throws, whereas Health
     * Connect stores every record type. The id goes into a copy's Metadata; the caller's record
     * keeps its empty id.
     */
    private fun withId(record: Record, id: String): Record = when (record) {
        is HydrationRecord -> HydrationRecord(
            record.startTime, record.startZoneOffset, record.endTime, record.endZoneOffset,
            record.volume, Metadata(id)
        )
        else -> throw UnsupportedOperationException("record type not kept: " + record.javaClass.name)
    }

    internal val client: HealthConnectClient = object : HealthConnectClient {

        override val permissionController: PermissionController = object : PermissionController {
            override suspend fun getGrantedPermissions(): Set<String> = HashSet(grantedPermissions)

            override suspend fun revokeAllPermissions() {
                grantedPermissions.clear()
            }
        }

        override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
            checkWrite(records.map { it::class })
            return InsertRecordsResponse(insert(records))
        }

        override suspend fun updateRecords(records: List<Record>) {
            checkWrite(records.map { it::class })
            synchronized(store) {
                for (record in records) {
                    val index = store.indexOfFirst { it.metadata.id == record.metadata.id && it.metadata.id.isNotEmpty() }
                    if (index < 0) {
                        throw IllegalArgumentException("no record with id " + record.metadata.id)
                    }
                    store[index] = record
                }
            }
        }

        override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) {
            checkWrite(listOf(recordType))
            synchronized(store) {
                store.removeAll { recordType.isInstance(it) && timeRangeFilter.contains(it) }
            }
        }

        override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
            if (!grantedPermissions.contains(HealthPermissionNames.read(request.recordType))) {
                throw SecurityException("Caller doesn't have permission to read " + request.recordType.simpleName)
            }
            val found = synchronized(store) {
                store.filter { request.recordType.isInstance(it) && request.timeRangeFilter.contains(it) }
            }
            @Suppress("UNCHECKED_CAST")
            val typed = found.map { it as T }.sortedBy { HealthPermissionNames.startOf(it) }
            // All matches come back in one response with a null page token, whereas Health Connect
            // splits large reads into pages.
            return ReadRecordsResponse(if (request.ascendingOrder) typed else typed.reversed(), null)
        }

        private fun checkWrite(types: List<KClass<out Record>>) {
            for (type in types) {
                if (!grantedPermissions.contains(HealthPermissionNames.write(type))) {
                    throw SecurityException("Caller doesn't have permission to write " + type.simpleName)
                }
            }
        }
    }
}
