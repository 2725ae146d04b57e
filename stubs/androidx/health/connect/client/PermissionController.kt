// Stand-in for androidx.health.connect:connect-client PermissionController (Health Connect is a host app; the client is not served): the permissions granted in InMemoryHealthConnect.
package androidx.health.connect.client

import androidx.activity.result.contract.ActivityResultContract
import androidx.health.connect.client.contracts.HealthPermissionsRequestContract

/** The permissions the user granted to this app. */
interface PermissionController {

    suspend fun getGrantedPermissions(): Set<String>

    suspend fun revokeAllPermissions()

    companion object {
        /** The contract that asks the provider app for permissions; its result is the granted set. */
        @JvmStatic
        @JvmOverloads
        fun createRequestPermissionResultContract(
            providerPackageName: String = HealthConnectClient.DEFAULT_PROVIDER_PACKAGE_NAME
        ): ActivityResultContract<Set<String>, Set<String>> =
            HealthPermissionsRequestContract(providerPackageName)
    }
}
