package app.handlers

import androidx.activity.ReportFullyDrawnExecutorApi16Impl
import app.dashboard.ReportTask
import app.dashboard.StatisticFragment
import bratevel.SyncManager
import bratevel.RetryTask
import bratevel.FragmentCallback
import com.valrato.water.alarm.ui.intake.CupActivity
import com.valrato.water.alarm.ui.firstuse.InitialSyncActivity
import com.google.firebase.auth.FirebaseAuth
import diary.DiaryDayFragment
import diary.DrinkLogAdapter

/** Runnable whose [kind] selects the deferred work done on [target]. */
class DeferredAction(val target: Any, val kind: Int) : Runnable {

    /**
     * Kind 8 is reserved for the lambda constructor below; any unlisted kind is treated as a
     * lambda as well.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val call = target as ScheduledCall
                SyncManager.startGoalsSync(call.argument)
            }
            1 -> {
                val task = target as RetryTask
                val fragment = task.syncManager
                fragment.cancelListeners()
                // The cancelled check comes after cancelListeners, so a cancel recorded meanwhile
                // still blocks the auth call.
                if (!fragment.cancelled) {
                    val user = fragment.syncState.user
                    user.getIdToken(false).addOnCompleteListener(FragmentCallback(fragment, 0))
                }
            }
            2 -> {
                val listener = target as DiaryDayFragment.TimeoutTask
                val fragment = listener.fragment
                // The day's lifestyle is cleared and the timeout timer cancelled before the step is
                // marked loaded and the chain goes on to the weather, so neither can fire again
                // afterwards.
                fragment.lifestyle = null
                val timer = fragment.timeoutTimer
                timer?.cancel()
                fragment.lifestyleLoaded = true
                fragment.subscribeWeather()
            }
            3 -> {
                val adapter = target as DrinkLogAdapter
                val pending = adapter.pendingDeleteEntry
                if (pending != null) {
                    val diffHelper = adapter.entries
                    if (diffHelper != null) {
                        // The pending entry is cleared before it leaves the list, so a re-entrant
                        // run cannot remove it twice.
                        adapter.pendingDeleteEntry = null
                        diffHelper.remove(pending)
                        val callback = adapter.listener
                        if (diffHelper.size() == 0 && callback != null) {
                            val fragment = callback.fragment
                            if (fragment.resumed && fragment.host.isTutorialShown() && AppState.isReady() && fragment.profile.interval.containsNow()) {
                                fragment.updateEmptyState(true)
                            }
                        }
                    }
                }
            }
            4 -> {
                val activity = target as CupActivity
                activity.refreshCups()
            }
            5 -> {
                val activity = target as InitialSyncActivity
                // A cancelled activity keeps its loading state untouched.
                if (!activity.cancelled) {
                    activity.stopLoading()
                    activity.continueSync()
                }
            }
            6 -> {
                val runner = target as ReportFullyDrawnExecutorApi16Impl
                val innerRunner = runner.mRunnable
                if (innerRunner != null) {
                    innerRunner.run()
                    // The inner runnable is cleared after it runs, so it executes at most once.
                    runner.mRunnable = null
                }
            }
            7 -> {
                val task = target as ReportTask
                StatisticFragment.startStatisticsTask(task.owner)
            }
            else -> {
                val callback = target as () -> Unit
                callback.invoke()
            }
        }
    }

    constructor(block: () -> Unit) : this(block, 8)
}
