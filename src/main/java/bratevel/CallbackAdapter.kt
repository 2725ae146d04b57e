/*
 * Adapts one target object to several callback interfaces, each method casting target to the type
 * its callback needs, so a wrong target shows up as a ClassCastException only when that callback
 * fires. kind selects the branch in onComplete and onFailure, and the other methods ignore it.
 */
package bratevel

import android.content.Intent
import android.util.Log
import com.valrato.water.alarm.ui.onboarding.IntroActivity
import com.valrato.water.alarm.ui.firstuse.QuickGoalActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import completion.TaskCompletion
import controllers.ControllerHolder
import deferred.Deferred
import deferred.Provider
import errors.ErrorTask
import profile.ProfileFragment
import results.Outcome
import scheduler.TaskScheduler
import sessions.SessionEvent
import sessions.SessionEvents
import source.TaskSource
import startup.Initializer
import transport.Transformer
import widget.Container
import widget.ViewController
import java.util.concurrent.ScheduledThreadPoolExecutor

class CallbackAdapter(val target: Any, val kind: Int)
    : PartnerConnection.ResolutionListener, Container.ItemsProvider, OnCompleteListener<Any?>, Transformer, OnFailureListener, Deferred.Handler, ViewController.Callback {

    /**
     * Stores the executor as target with kind 8, which matches no branch, so onComplete and
     * onFailure take their else paths.
     */
    constructor(executor: ScheduledThreadPoolExecutor, options: TaskScheduler.TaskOptions) : this(executor, 8)

    /**
     * Any resolution, successful or not, starts another profile sync on the manager.
     */
    override fun onResolution(partner: PartnerConnection?, success: Boolean) {
        val manager = target as SyncManager
        manager.syncProfiles()
    }

    /**
     * Encodes the session event to a string and returns its UTF-8 bytes.
     */
    override fun apply(o: Any?): Any {
        val event = o as SessionEvent
        val json = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
        Log.d("EventGDTLogger", "Session Event Type: " + event.eventType.name)
        return json.toByteArray(Charsets.UTF_8)
    }

    override fun items(): List<*> = target as ArrayList<*>

    override fun onAvailable(provider: Provider<*>) {
        val initializer = provider.get() as Initializer
        initializer.start()
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            4 -> {
                val activity = target as IntroActivity
                val unit = activity.unit
                val intent = Intent(activity, QuickGoalActivity::class.java)
                intent.putExtra("quickgoal.unit", unit.id)
                // These flags clear the existing task, so back navigation cannot return to the
                // intro.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            }
            else -> {
                val successful = task.isSuccessful
                val holder = target as ControllerHolder
                val fragment = holder.host as ProfileFragment
                // A failed task runs both failure handlers first; onTaskFinished runs in both
                // cases.
                if (!successful) {
                    fragment.onTaskFailed()
                    ProfileFragment.handleFailure(fragment)
                }
                fragment.onTaskFinished()
            }
        }
    }

    override fun onFailure(exception: Exception) {
        when (kind) {
            // Kind 7 publishes the failure to a TaskCompletion; every other kind publishes to an
            // ErrorTask.
            7 -> {
                val source: TaskSource = target as TaskCompletion
                source.publish(Outcome.failure(exception))
            }
            else -> {
                val source: TaskSource = target as ErrorTask
                source.publish(Outcome.failure(exception))
            }
        }
    }
}
