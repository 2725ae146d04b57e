/*
 * Reads the hydration records that fall in a time range and returns them as a list, after the same
 * start-before-end check that DeleteHydrationCoroutine makes.
 */
package app.healthconnect

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant

class GetHydrationCoroutine(private val client: HealthConnectClient, private val startTime: Instant, private val endTime: Instant){
    suspend fun run():List<HydrationRecord>{

        require(startTime.isBefore(endTime)){ "end time needs be after start time" }

        // Gives an empty list when nothing lies in the range.
        return client.readRecords(ReadRecordsRequest(HydrationRecord::class, TimeRangeFilter.between(startTime, endTime))).records

    }

}
