/*
 * Deletes all hydration records in a time range through the Health Connect client; run is a
 * suspend call made from a coroutine.
 */
package app.healthconnect

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant

class DeleteHydrationCoroutine(private val client:HealthConnectClient, private val startTime: Instant, private val endTime: Instant) {

    suspend fun run(){

        // Equal instants fail too, throwing IllegalArgumentException before anything is deleted.
        require(startTime.isBefore(endTime)){ "end time needs be after start time" }

        client.deleteRecords(HydrationRecord::class, TimeRangeFilter.between(startTime, endTime))

    }

}
