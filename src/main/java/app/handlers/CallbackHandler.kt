/*
 * One listener object serves many call sites: each interface method casts target to the type its
 * caller supplied, and onComplete and onPreferenceClick also branch on kind. Play services Task
 * results become Outcome values or flag updates on the target, while error, done and rollout
 * callbacks forward to objects the target holds. The target's type must match the callback and
 * kind in use, or the cast throws ClassCastException.
 */
package app.handlers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import app.actions.PostedAction
import app.alarm.DrinkLogCrudIntent
import bratevel.FragmentCallback
import bratevel.SyncManager
import app.crash.RolloutsListener
import app.deferred.DeferredValue
import app.deferred.ValueProvider
import app.errors.ErrorCollector
import app.listeners.ErrorListener
import app.providers.ProviderHandler
import app.queue.TaskQueue
import app.result.Outcome
import app.rollouts.RolloutsInterop
import app.smartlock.CredentialSaver
import com.valrato.water.alarm.ui.MainActivity
import com.firebase.ui.auth.FirebaseUiException
import com.firebase.ui.auth.data.model.PendingIntentRequiredException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import diary.DiaryFragment2

/**
 * Shared callback object; [kind] selects which behaviour runs for [target]
 * where one interface serves several call sites.
 */
class CallbackHandler(val target: Any, val kind: Int) : OnCompleteListener<Any?>,
    DrinkLogCrudIntent.Callback, OnSuccessListener<Any?>, ErrorListener, DeferredValue.Handler<RolloutsInterop>,
    Preference.OnPreferenceClickListener, Continuation<Any?, Any?>, OnFailureListener {

    override fun onFailure(e: Exception) {
        // The exception is passed on unchanged inside a failure Outcome.
        val viewModel = target as ProviderHandler
        viewModel.setResult(Outcome.failure(e))
    }

    override fun onSuccess(r: Any?) {
        val callback = target as (Any?) -> Unit
        callback.invoke(r)
    }

    /**
     * Used to chain tasks: on success it links target's credential to the signed-in user and
     * returns that new Task; on failure it returns the original task, so its failure carries on
     * down the chain.
     */
    override fun then(task: Task<Any?>): Any? {
        return if (task.isSuccessful) {
            (task.result as AuthResult).user.linkWithCredential(target as AuthCredential)
        } else {
            task
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // Kinds 0, 5 and 10 have their own branches; every other kind falls to the
        // credential-saving branch.
        when (kind) {
            0 -> {
                val fragment = target as SyncManager
                val listener = fragment.auth
                val authStateListener = fragment.authListener
                // The listener is removed from the old auth instance before being added to the new
                // one, so it is not registered twice when both are the same instance.
                if (listener != null) {
                    listener.removeAuthStateListener(authStateListener)
                }
                fragment.auth = FirebaseAuth.getInstance()
                fragment.auth.addAuthStateListener(authStateListener)
            }
            5 -> {
                (target as TaskQueue.Pending).result.trySetResult(null)
            }
            10 -> {
                val callback = target as FragmentCallback
                val flag = callback.succeeded
                // The success flag is set before running is cleared, so anyone seeing running
                // false already reads the final outcome.
                flag.set(task.isSuccessful)
                callback.running.set(false)
                flag.get()
            }
            else -> {
                val viewModel = target as CredentialSaver
                if (task.isSuccessful) {
                    viewModel.setResult(Outcome.success(viewModel.credential))
                } else {
                    val exception = task.exception
                    // A resolvable error carries a resolution PendingIntent; it is handed on with
                    // request code 100 so the caller can start it.
                    if (exception is ResolvableApiException) {
                        viewModel.setResult(Outcome.failure(PendingIntentRequiredException(exception.resolution, 100)))
                    } else {
                        Log.w("SmartLockViewModel", "Non-resolvable exception: ${task.exception}")
                        // Any other failure becomes a FirebaseUiException with code 0, keeping the
                        // original exception as its cause.
                        viewModel.setResult(Outcome.failure(FirebaseUiException(0, "Error when saving credential.", task.exception)))
                    }
                }
            }
        }
    }

    override fun onDone() {
        val activity = target as MainActivity
        // Posting to the main looper runs the action on the main thread, whichever thread calls
        // onDone.
        Handler(Looper.getMainLooper()).post(PostedAction(activity, 3))
    }

    override fun onError(e: Exception) {
        val handler = target as ErrorCollector
        // The error is stored before the listener is told, so the collection already holds it when
        // the listener runs.
        handler.errors.add(e)
        handler.listener.onError(e)
    }

    /**
     * Returns true when the back press was consumed, either by the page itself or by going to
     * page 1999 (today) from a day that is not today; skipRequest suppresses only the paging
     * path.
     */
    fun onBackRequested(skipRequest: Boolean): Boolean {
        val fragment = target as DiaryFragment2
        if (AppState.isReady()) {
            val page = fragment.getFragmentHost()
            if (page != null) {
                // While sync is enabled the press is consumed without any paging.
                if (page.isSyncEnabled()) {
                    return true
                }
                val entry = page.getDayState()
                // For example, on a past day with skipRequest false and a pager present, the diary
                // jumps to page 1999 and returns true; on today's page it falls through to false.
                if (!skipRequest && entry != null && !entry.interval.containsNow() && fragment.pager != null) {
                    fragment.goToPage(1999)
                    return true
                }
            }
        }
        return false
    }

    override fun onPreferenceClick(preference: Preference): Boolean = when (kind) {
        7 -> {
            val context = target as Context
            com.zipoapps.premiumhelper.d_2.a()
            // The second call needs a fragment manager, so it runs only when the context is an
            // AppCompatActivity; the click counts as handled either way.
            val activity = context as? AppCompatActivity
            if (activity != null) {
                val supportFragmentManager = activity.supportFragmentManager
                com.zipoapps.premiumhelper.e_2.a_2.a().o.f(supportFragmentManager, -1, "preferences", null)
            }
            true
        }
        else -> {
            val fragment = target as com.zipoapps.premiumhelper.ui.settings.b_2
            com.zipoapps.premiumhelper.d_2.a()
            val context = fragment.requireContext()
            com.zipoapps.premiumhelper.d_2.a_2.b(context)
            true
        }
    }

    override fun handle(provider: ValueProvider<RolloutsInterop>) {
        val subscriber = provider.get() as RolloutsInterop
        // Target is registered as the rollouts subscriber before logging, and the debug message
        // (level 3 is Log.DEBUG) appears only when that tag is loggable.
        subscriber.registerSubscriber(target as RolloutsListener)
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null)
        }
    }
}
