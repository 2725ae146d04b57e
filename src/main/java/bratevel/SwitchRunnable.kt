/*
 * Runs one posted action chosen by kind, casting target to the type that branch expects. The cast
 * throws if the target has the wrong type, and any kind above 4 requests a new layout of a
 * ContentLayout.
 */
package bratevel

import android.view.View
import com.firebase.ui.auth.ui.email.c_2
import com.vungle.ads.t_2
import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity
import widget.ContentLayout

class SwitchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        val receiver = target
        when (kind) {
            // Kind 0 reports the end of a sync: the callback gets the sync arguments, the partner
            // keys and partnerList, with an empty list of keys when partners is null. If there is
            // no state or no callback, nothing happens.
            0 -> {
                val manager = receiver as SyncManager
                val state = manager.syncState
                if (state != null) {
                    val callback = state.callback
                    if (callback != null) {
                        val list = if (state.partners == null) ArrayList<String>() else ArrayList(manager.syncState.partners.keys)
                        val current = manager.syncState
                        val partnerList = current.partnerList
                        callback.onSyncComplete(current.syncArgs, list, partnerList)
                    }
                }
                return
            }
            1 -> {
                t_2.b.d(receiver as t_2)
                return
            }
            2 -> {
                com.vungle.ads.internal.j_2.b(receiver as com.vungle.ads.internal.j_2)
                return
            }
            3 -> {
                val screen = receiver as c_2
                screen.h.j.visibility = View.VISIBLE
                return
            }
            4 -> {
                val activity = receiver as PHSplashActivity
                activity.e1()
                return
            }
            else -> {
                (receiver as ContentLayout).requestLayout()
                return
            }
        }
    }
}
