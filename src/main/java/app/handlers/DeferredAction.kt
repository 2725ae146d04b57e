package app.handlers

import androidx.activity.ComponentActivity
import bratevel.RetryTask
import app.bratevel.SyncCompletionListener
import app.reminders.ReminderScheduler
import app.reminders.ReminderUpdate
import com.valrato.water.alarm.ui.intake.CupActivity
import com.valrato.water.alarm.ui.onboarding.InitialSyncActivity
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
                GoalCalculatorFragment.process(call.argument)
            }
            1 -> {
                val task = target as RetryTask
                val fragment = task.manager
                fragment.prepare()
                // The stopped check comes after prepare, so a stop recorded during preparation
                // still blocks the auth call.
                if (!fragment.stopped) {
                    val user = fragment.session.user
                    user.getIdToken(false).addOnCompleteListener(SyncCompletionListener(fragment, 0))
                }
            }
            2 -> {
                val listener = target as DiaryDayFragment.TimeoutTask
                val fragment = listener.`this$0`
                // The pending task reference is cleared and the refresh timer cancelled before the
                // timed-out state is shown, so neither can fire again afterwards.
                fragment.timerTask = null
                val timer = fragment.refreshTimer
                timer?.cancel()
                fragment.timedOut = true
                fragment.updateViews()
            }
            3 -> {
                val adapter = target as DrinkLogAdapter
                val pending = adapter.pendingSnapshot
                if (pending != null) {
                    val diffHelper = adapter.differ
                    if (diffHelper != null) {
                        // The snapshot is cleared before it is submitted, so a re-entrant run
                        // cannot apply it twice; without a differ it stays pending for a later
                        // run.
                        adapter.pendingSnapshot = null
                        diffHelper.e(pending)
                        val callback = adapter.listener
                        if (diffHelper.h == 0 && callback != null) {
                            val fragment = callback.fragment
                            if (fragment.visible && fragment.state.isLoaded() && GoalCalculatorFragment.isEnabled() && fragment.state.isToday()) {
                                fragment.refresh(true)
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
                val runner = target as ComponentActivity.e_2
                val innerRunner = runner.d
                if (innerRunner != null) {
                    innerRunner.run()
                    // The inner runnable is cleared after it runs, so it executes at most once.
                    runner.d = null
                }
            }
            7 -> {
                val task = target as ReminderUpdate
                ReminderScheduler.reschedule(task.source)
            }
            else -> {
                val callback = target as () -> Unit
                callback.invoke()
            }
        }
    }

    constructor(block: () -> Unit) : this(block, 8)
}
