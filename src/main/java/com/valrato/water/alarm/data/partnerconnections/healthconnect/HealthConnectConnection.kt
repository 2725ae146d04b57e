/*
 * Links the water log to Health Connect's hydration records. It reads a day's records into
 * ValueChange entries, writes, replaces and deletes single drinks, and checks or requests the read
 * and write permissions. Record reads and writes go through HealthConnectUtil.safeCall, which
 * blocks the calling thread until Health Connect answers and returns a Success or Failure. Each
 * method turns that result into a listener call, an ImplResult or null. Amounts are longs where
 * 1000000000 stands for one liter, and record ids come from HealthConnectUtil.recordId, whose time
 * part deleteDrinkImpl later parses. Permission answers reach onPermissionRequestFinished through
 * HealthConnectUtil.checkPermissions or HealthConnectPermissionCheck.
 */
package com.valrato.water.alarm.data.partnerconnections.healthconnect

import achievements.AchievementState
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.health.connect.client.HealthConnectClient
import app.healthconnect.HealthConnectPermissionCheck
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Volume
import androidx.lifecycle.lifecycleScope
import com.valrato.water.alarm.data.realtimedatabase.entities.ValueChange
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake
import kotlin.math.roundToLong
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import bratevel.ImplResult
import bratevel.PartnerConnection
import bratevel.PartnerConnection.DrinksFetchListener
import bratevel.PartnerConnection.DrinksRequestCallback
import bratevel.PartnerConnection.ResolutionListener
import bratevel.PartnerConnection.PermissionUi
import bratevel.PartnerConnection.ResolutionRequest
import bratevel.ResolutionResponder
import bratevel.PartnerInfo
import units.UnitSystem
import java.util.function.Consumer

class HealthConnectConnection(info: PartnerInfo, context: Context):PartnerConnection(info, context) {

    /**
     * Used only for its asynchronous checkPermissions; the record operations call the companion
     * functions directly.
     */
    private val client = HealthConnectUtil()
    /**
     * Decided once at construction: true on API 26 or later when Health Connect is present or only
     * needs an update, since only SDK_UNAVAILABLE counts as unsupported.
     */
    private val supported: Boolean
    /**
     * Holds the last answer of the blocking arePermissionsGranted check.
     */
    private var permissionsGranted = false

    init {
        supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            HealthConnectClient.getSdkStatus(context, "com.google.android.apps.healthdata") != HealthConnectClient.SDK_UNAVAILABLE
    }

    /**
     * Reads the day's hydration records and reports them through callbackImpl, passing callback
     * along. With a missing day start or end, it reports StartTimeAndEndTimeNull without
     * contacting Health Connect.
     */
    override fun requestDrinksOfDayImpl(context: Context, range: AchievementState, callback: DrinksRequestCallback, callbackImpl: DrinksFetchListener) {
        val start = range.dayStart
        val end = range.dayEnd
        if (start != null && end != null) {
            val result = HealthConnectUtil.safeCall(context, start.millis, end.millis) { healthConnectClient, startTime, endTime ->
                healthConnectClient.readRecords(
                    ReadRecordsRequest(HydrationRecord::class, TimeRangeFilter.between(startTime, endTime))
                ).records
            }
            // Kept only for the log line below; it stays null when the read fails.
            var list: ArrayList<ValueChange>? = null
            when(result) {
                is HealthConnectUtil.SafeResult.Success -> {
                    val values = ArrayList<ValueChange>()
                    list = values
                    (result.data as List<HydrationRecord>).forEach {
                        val id = HealthConnectUtil.recordId(it)
                        // Scales liters to the stored long unit, e.g. 0.25 L becomes 250000000;
                        // records whose scaled volume rounds to 0 are left out.
                        val value = (it.volume.inLiters * 1000000000L).roundToLong()
                        if(id != null && value != 0L)
                            ValueChange().apply {
                                setId(id)
                                setValue(value)
                                values.add(this)
                            }
                    }
                    // Success is reported even for an empty list, so a day without records is not
                    // an error.
                    callbackImpl.onSuccess(values, callback)
                }
                is HealthConnectUtil.SafeResult.Failure -> {
                    callbackImpl.onError(result.exception, callback)
                }
            }
            Timber.d("requestDrinksOfDayImpl: %s", list)
            return
        }
        val exception = HealthConnectUtil.HealthConnectException.StartTimeAndEndTimeNull
        callbackImpl.onError(exception, callback)
        Timber.d("requestDrinksOfDayImpl: failed")
    }

    override fun insertDrinkImpl(unitSystem: UnitSystem, context: Context, drink: WaterIntake): ImplResult {
        val intakeTime = drink.getIntakeDateTime()
        // Converts the stored long amount back to liters, e.g. 250000000 gives 0.25.
        val amountLiters = WaterIntake.getAmountOrFallback(drink, unitSystem, 0) / 1E09
        Timber.d("getNormalizedValue: %s", amountLiters)
        // Start and end are both the intake time; safeCall adds one millisecond to the end. The id
        // is built from the same start time and volume that requestDrinksOfDayImpl later reads
        // back.
        val result = HealthConnectUtil.toImplResult(HealthConnectUtil.safeCall(context, intakeTime, intakeTime) { healthConnectClient, startTime, endTime ->
            val record = HydrationRecord(
                startTime = startTime,
                startZoneOffset = null,
                endTime = endTime,
                endZoneOffset = null,
                volume = Volume.liters(amountLiters)
            )
            healthConnectClient.insertRecords(listOf(record))
            // Returned so toImplResult can build the id from it; the response of insertRecords is
            // not used.
            record
        })
        Timber.d("insertDrinkImpl:%s", result)
        return result
    }

    override fun updateDrinkImpl(unitSystem: UnitSystem, context: Context, drink: WaterIntake): ImplResult {
        val intakeTime = drink.getIntakeDateTime()
        val amountLiters = WaterIntake.getAmountOrFallback(drink, unitSystem, 0) / 1E09
        Timber.d("getNormalizedValue: %s", amountLiters)
        val result = HealthConnectUtil.toImplResult(HealthConnectUtil.safeCall(context, intakeTime, intakeTime) { healthConnectClient, startTime, endTime ->
            val record = HydrationRecord(
                startTime = startTime,
                startZoneOffset = null,
                endTime = endTime,
                endZoneOffset = null,
                volume = Volume.liters(amountLiters)
            )
            // replaces the record stored for this intake time
            healthConnectClient.deleteRecords(HydrationRecord::class, TimeRangeFilter.between(startTime, endTime))
            // Runs only after the delete succeeds, so a throwing delete skips the insert and
            // safeCall reports a Failure.
            healthConnectClient.insertRecords(listOf(record))
            record
        })
        Timber.d("updateDrinkImpl: %s", result)
        return result
    }

    override fun deleteDrinkImpl(unitSystem: UnitSystem, context: Context, id: String): ImplResult? {
        // Expects an id in recordId's format: "hc-5000-250000000" splits into three parts, while
        // fewer parts return null and nothing is deleted.
        val idParts = id.split("-").dropLastWhile { it.isEmpty() }
        if(idParts.size < 3)
            return null
        // Only the time part is used, so every hydration record in the window goes, whatever its
        // volume; the part must parse as a Long.
        val recordTime = idParts[1].toLong()
        // The window is recordTime-1 to recordTime+1 after safeCall's shift, covering records
        // starting around that millisecond; a failed safeCall returns null, otherwise
        // ImplResult(null) is returned.
        val result = HealthConnectUtil.safeCall(context, recordTime-1, recordTime) { healthConnectClient, startTime, endTime ->
            healthConnectClient.deleteRecords(HydrationRecord::class, TimeRangeFilter.between(startTime, endTime))
        }
        if (result is HealthConnectUtil.SafeResult.Failure) {
            Timber.e(result.exception, "deleteDrinkImpl error: ")
            return null
        }
        val implResult = ImplResult(null)
        Timber.d("deleteDrinkImpl: %s", implResult)
        return implResult
    }

    /**
     * Blocking check that also stores its answer in permissionsGranted; no client or any exception
     * gives false.
     */
    override fun arePermissionsGranted(context: Context, dataType: IntArray): Boolean {
        return try {
            // Waits for Health Connect's answer, as safeCall does for reads and writes.
            permissionsGranted = HealthConnectUtil.getClient(activity ?: context)?.let { healthConnectClient ->
                runBlocking { healthConnectClient.permissionController.getGrantedPermissions() }.containsAll(HealthConnectUtil.permissions)
            } ?: false
            Timber.d("arePermissionsGranted: %s", permissionsGranted)
            permissionsGranted
        } catch (e: Exception) {
            Timber.e(e, "arePermissionsGranted error: ")
            false
        }
    }

    /**
     * Asynchronous form: the answer comes later on the main thread, or at once as false when there
     * is no context or no client.
     */
    override fun arePermissionsGranted(context: Context, dataType: IntArray, onReadyForAccess: Consumer<Boolean>) {
        client.checkPermissions(activity ?: context) { onReadyForAccess.accept(it) }
    }

    override fun needsResolution(context: Context?, request: ResolutionRequest) {
        // Answers the request like FitbitConnection does (a resolution is needed when the
        // permissions are missing), so a waiting partner sync goes on.
        arePermissionsGranted(context!!, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context)) {
            (request as ResolutionResponder).respond(this, !it)
        }
    }

    /**
     * Reports only whether Health Connect is supported; permissions are asked for separately
     * through startRequestPermissionUiFlow.
     */
    override fun initializeWithUIResolution(listener: ResolutionListener, ui: PermissionUi, allowCache: Boolean) {
        listener.onResolution(this, supported)
        Timber.d("initializeWithUIResolution: ")
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Timber.d("handleOnActivityResultForPermissionRequestFlow: ")
        // 7070 and 7071 are permission requests started for result (startRequestPermissionUiFlow
        // asks through the screen's launcher instead).
        // Returning true marks the result as handled.
        if(requestCode == 7070 || requestCode == 7071) {
            return try {
                // The check runs in a coroutine, so true is returned before
                // onPermissionRequestFinished gets the answer.
                client.checkPermissions(this.activity) { onPermissionRequestFinished(it) }
                true
            } catch (e: Exception) {
                Timber.e(e, "handleOnActivityResultForPermissionRequestFlow: ")
                false
            }
        }
        return false
    }

    /**
     * Same answer as initializeWithUIResolution, without any UI.
     */
    override fun initialize(listener: ResolutionListener) {
        listener.onResolution(this, supported)
        Timber.d("initialize: ")
    }

    /**
     * Ends in onPermissionRequestFinished. It gives false without a client or on an exception and
     * true when both permissions are already granted; otherwise the answer comes from
     * HealthConnectPermissionCheck.
     */
    override fun startRequestPermissionUiFlow(activity: Activity?, dataType: IntArray, ui: PermissionUi) {
        try {
            // The activity must be an AppCompatActivity for its lifecycleScope; null or any other
            // type throws here and the catch reports false.
            val appCompatActivity = activity as AppCompatActivity
            val callback: (Boolean) -> Unit = { onPermissionRequestFinished(it) }
            val healthConnectClient = HealthConnectUtil.getClient(appCompatActivity)
            if (healthConnectClient == null) {
                callback.invoke(false)
                return
            }
            // The coroutine is tied to the activity's lifecycle and is cancelled if the screen is
            // destroyed first.
            appCompatActivity.lifecycleScope.launch {
                val granted = healthConnectClient.permissionController.getGrantedPermissions()
                if (granted.containsAll(HealthConnectUtil.permissions)) {
                    callback.invoke(true)
                } else {
                    // the screen's permission launcher asks; its answer reaches the callback
                    HealthConnectPermissionCheck(client, healthConnectClient, appCompatActivity, callback).run()
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "startRequestPermissionUiFlow: ")
            onPermissionRequestFinished(false)
        }
    }
}
