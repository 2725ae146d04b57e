/*
 * One click listener serves several screens: the action code picks the behaviour, and target is
 * cast to the type that code expects, so a mismatched target throws ClassCastException.
 */
package app.settings

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.health.connect.client.HealthConnectClient
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity
import dates.DatePickers
import diary.DatePickerListener
import diary.DiaryFragment2
import timber.log.Timber

class ViewClickListener(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // Health Connect settings are opened only on API 28 or later; on older versions the
            // click does nothing, and any exception is logged.
            0 -> (target as PartnerConnectionsPrefFragment).let { fragment ->
                try {
                    val intent = Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        @Suppress("DEPRECATION")
                        fragment.startActivityForResult(intent, 7071)
                    }
                } catch (e: Exception) {
                    Timber.e(e, "openHealthConnectPermissionsCompat: ")
                }
            }
            1 -> com.vungle.ads.t_2.e(target as com.vungle.ads.t_2, v)
            // Joda's monthOfYear counts from 1, so 1 is subtracted to pass a month counted from 0
            // to the picker.
            2 -> (target as DiaryFragment2).let {
                DatePickers.create(
                    it.activity, it.selectedDate.year, it.selectedDate.monthOfYear - 1, it.selectedDate.dayOfMonth, DatePickerListener(it.dateClickListener)
                ).show()
            }
            3 -> (target as com.zipoapps.premiumhelper.ui.rate.e_2).dismissAllowingStateLoss()
            else -> (target as RelaunchPremiumActivity).finish()
        }
    }
}
