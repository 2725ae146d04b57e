/*
 * Shared Health Connect helpers for the hydration connection: the permission set, the record id
 * format, client lookup, a blocking wrapper for client calls and conversion of its result to
 * ImplResult. getClient decides whether a client exists and may open the store page when Health
 * Connect needs an update. Both safeCall and checkPermissions call it, so either can start that
 * page. safeCall wraps the outcome in SafeResult, and toImplResult turns a write's SafeResult into
 * an ImplResult carrying the record id.
 */
package com.valrato.water.alarm.data.partnerconnections.healthconnect

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HydrationRecord
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.time.Instant
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber
import bratevel.ImplResult

class HealthConnectUtil {

    companion object {
        /**
         * Both must be granted: every permission check compares against this set with containsAll.
         */
        val permissions: Set<String> = setOf(
            HealthPermission.getReadPermission(HydrationRecord::class),
            HealthPermission.getWritePermission(HydrationRecord::class)
        )

        // Id format: "hc-<start time in millis>-<scaled volume>"
        fun recordId(record: HydrationRecord): String {
            // E.g. a record starting at 5000 ms with 0.25 L gives "hc-5000-250000000".
            return "hc-${record.startTime.toEpochMilli()}-${(record.volume.inLiters * 1000000000L).roundToLong()}"
        }

        /**
         * Returns null when Health Connect is unavailable or needs an update, and a client
         * otherwise.
         */
        fun getClient(context: Context): HealthConnectClient? {
            val availability =
                HealthConnectClient.getSdkStatus(context, "com.google.android.apps.healthdata")
            if (availability == HealthConnectClient.SDK_UNAVAILABLE) {
                return null
            }
            if (availability == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED) {
                k3.c_2.a()
                // Health Connect has to be installed or updated first: open its store page
                val uriString =
                    "market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding"
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setPackage("com.android.vending")
                    data = Uri.parse(uriString)
                    putExtra("overlay", true)
                    putExtra("callerId", context.packageName)
                    // The context may be no activity (a background sync), which needs a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Without an app to handle the store intent, the store web page is opened instead;
                // both paths return null.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                    return null
                }
                val fallbackUriString =
                    "https://play.google.com/store/apps/details?id=com.google.android.apps.healthdata"
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUriString)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return null
            }
            return HealthConnectClient.getOrCreate(context, "com.google.android.apps.healthdata")
        }

        /**
         * Runs block with the client and the times as Instants, blocking the calling thread. A
         * missing time or client becomes a Failure before block runs.
         */
        fun safeCall(
            context: Context,
            startTime: Long?,
            endTime: Long?,
            block: suspend (HealthConnectClient, Instant, Instant) -> Any
        ): SafeResult<Any> {
            if (startTime == null || endTime == null) return SafeResult.Failure(HealthConnectException.StartTimeAndEndTimeNull)
            val healthConnectClient = getClient(context) ?: return SafeResult.Failure(HealthConnectException.ClientNotAvailable)
            return try {
                val data = runBlocking {
                    // One millisecond is added to the end, so equal start and end times, as insert
                    // and update pass, still give a non-empty range: 5000 and 5000 become 5000 ms
                    // to 5001 ms.
                    block(healthConnectClient, Instant.ofEpochMilli(startTime), Instant.ofEpochMilli(endTime+1))
                }
                SafeResult.Success(data)
            } catch (e: Exception) {
                Timber.e(e, "Error inserting data: ${e.message}")
                SafeResult.Failure(e)
            }
        }

        /**
         * On success the data must be a HydrationRecord, as insertDrinkImpl and updateDrinkImpl
         * return; every failure becomes ImplResult().
         */
        fun toImplResult(result: SafeResult<Any>): ImplResult {
            return when (result) {
                is SafeResult.Success -> ImplResult(recordId(result.data as HydrationRecord))
                is SafeResult.Failure -> {
                    if (result.exception is HealthConnectException.PermissionsNotGranted) {
                        ImplResult()
                    } else {
                        ImplResult()
                    }
                }
            }
        }
    }

    sealed class SafeResult<out T> {
        data class Success<T : Any>(val data: T) : SafeResult<T>()
        /**
         * Typed Nothing, so one Failure fits a SafeResult of any type.
         */
        data class Failure(val exception: Exception) : SafeResult<Nothing>()
    }

    sealed class HealthConnectException(message: String) : Exception(message) {
        object ClientNotAvailable : HealthConnectException("Client not available")
        object PermissionsNotGranted : HealthConnectException("Permissions not granted")
        object StartTimeAndEndTimeNull : HealthConnectException("Start time and end time is null")
        object UnknownException : HealthConnectException("Unknown exception")
    }

    /**
     * launch returns a non-null Job, so the trailing ?: calls back false only on the two null
     * branches.
     */
    fun checkPermissions(context: Context?, callback: (Boolean) -> Unit) {
        (if(context != null) {
            val client = getClient(context)
            if(client != null) {
                // Uses the activity's scope for an AppCompatActivity and the process-wide scope
                // otherwise, e.g. for an application context.
                val lifecycleScope = ((context as? AppCompatActivity) ?: ProcessLifecycleOwner.get()).lifecycleScope
                lifecycleScope.launch {
                    val granted = client.permissionController.getGrantedPermissions()
                    // On this path the answer is delivered on the main thread.
                    withContext(Dispatchers.Main) {
                        callback.invoke(granted.containsAll(permissions))
                    }
                }
            } else
                null
        } else
            null)?:callback.invoke(false)
    }
}
