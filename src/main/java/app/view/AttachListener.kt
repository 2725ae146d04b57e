package app.view

import android.view.View
import app.debug.Constants
import app.log.LogLevel

/**
 * Once the host view is attached, stops listening and hands the target view
 * together with its lifecycle owner to the binder.
 */
class AttachListener(
    val host: DivView,
    val target: DivView,
    val binder: Binder,
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        // Removed first so binding happens at most once per listener.
        host.removeOnAttachStateChangeListener(this)
        // The lifecycle owner is looked up from target, not from host.
        val targetOwner = androidx.lifecycle.ViewTreeLifecycleOwner.get(target)
        if (targetOwner != null) {
            binder.bind(targetOwner, target)
        } else {
            // No lifecycle owner: nothing is bound
            val logFlags = Constants.logFlags
            val logLevel = LogLevel.ERROR
        }
    }

    override fun onViewDetachedFromWindow(view: View) {}
}
