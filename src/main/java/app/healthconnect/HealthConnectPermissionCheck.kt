/*
 * Compares the granted Health Connect permissions with HealthConnectUtil.permissions and, when any
 * is missing, requests the full set through the activity's permission launcher. The query runs on
 * the caller's dispatcher, and the activity work switches to the main thread. The callback runs
 * only when something is missing: it gets false if the activity is not a BaseActivity, and
 * otherwise whatever value the HealthConnectHost receives.
 */
package app.healthconnect

import androidx.appcompat.app.AppCompatActivity
import androidx.health.connect.client.HealthConnectClient
import app.ui.BaseActivity
import com.valrato.water.alarm.data.partnerconnections.healthconnect.HealthConnectUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthConnectPermissionCheck(private val util: HealthConnectUtil, private val client: HealthConnectClient, private val activity: AppCompatActivity, private val callback:(success:Boolean)-> Unit) {

    suspend fun run(){
        val permissionSet = client.permissionController.getGrantedPermissions()

        val hasAllPermission = permissionSet.containsAll(HealthConnectUtil.permissions)

        withContext(Dispatchers.Main){
            // only asks when something is missing; nothing is reported when all permissions are granted
            if(!hasAllPermission){

                if(activity is BaseActivity){

                    // Set before launching, and it replaces any host set earlier.
                    activity.host = HealthConnectHost {

                        callback(it)

                    }

                    activity.healthPermissionLauncher.launch(HealthConnectUtil.permissions)

                }
                else{
                    callback(false)
                }

            }
        }

    }

}
