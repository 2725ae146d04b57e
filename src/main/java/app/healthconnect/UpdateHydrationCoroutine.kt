/*
 * Overwrites the volume of every hydration record in a time range with one amount. It reads the
 * matching records, copies each one with the new volume, sends the copies back as an update and
 * returns them. For example, records of 100, 200 and 300 mL all become 250 mL when the amount is
 * 250.0.
 */
package app.healthconnect

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Volume
import java.time.Instant

class UpdateHydrationCoroutine(private val client:HealthConnectClient, private val startTime: Instant, private val endTime: Instant, private val amount: Double) {


    suspend fun run(): List<HydrationRecord> {

        val hydrationRecords = mutableListOf<HydrationRecord>()

        require(startTime.isBefore(endTime)){ "end time needs be after start time" }

        //get existing values
        val existingValues = client.readRecords(ReadRecordsRequest(HydrationRecord::class, TimeRangeFilter.between(startTime, endTime)))

        //make new values

        existingValues.records.forEach {

            // Times, offsets and metadata are taken from the stored record. The metadata carries
            // the record's id, which updateRecords uses to find the record to overwrite.
            hydrationRecords.add(HydrationRecord(it.startTime,
            it.startZoneOffset,
            it.endTime,
            it.endZoneOffset,
                Volume.milliliters(amount),
            it.metadata))

        }

        //insert new values
        client.updateRecords(hydrationRecords)

        return hydrationRecords.toList()

    }

}
