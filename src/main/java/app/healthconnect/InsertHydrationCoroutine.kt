/*
 * Builds one hydration record of the given amount over a time span, writes it to Health Connect
 * and returns the record that was built.
 */
package app.healthconnect

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.units.Volume
import java.time.Instant
import java.time.ZoneOffset

class InsertHydrationCoroutine(private val client:HealthConnectClient, private val startTime: Instant, private val endTime: Instant, private val amount:Double) {

    suspend fun run(): HydrationRecord{

        val listOfRecords = mutableListOf<HydrationRecord>()

        // Both zone offsets are fixed to UTC, and the amount is read as millilitres, so 250.0
        // gives a 250 mL volume.
        val hydrationVal = HydrationRecord(startTime,
            ZoneOffset.UTC,
            endTime,
            ZoneOffset.UTC,
            Volume.milliliters(amount))

        listOfRecords.add(hydrationVal)


        client.insertRecords(listOfRecords)

        return hydrationVal

    }

}
