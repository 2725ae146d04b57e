/*
 * Animator end listener whose kind picks the cleanup on target: kind 0 calls d() on a bottom bar,
 * kind 1 hides a ViewGroup, and any other kind finishes an AnimatedVisibilityDrawable hide and
 * then tells its callbacks.
 */
package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.progress.AnimatedVisibilityDrawable
import com.google.android.material.snackbar.BaseTransientBottomBar

class AnimationEndHandler(val target: Any, val kind: Int) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                val bar = target as BaseTransientBottomBar<*>
                bar.d()
            }
            1 -> {
                val view = target as android.view.ViewGroup
                // 8 is View.GONE, so the group is removed from layout as well as hidden.
                view.setVisibility(8)
            }
            else -> {
                super.onAnimationEnd(animation)
                val viewModel = target as AnimatedVisibilityDrawable
                AnimatedVisibilityDrawable.onHideFinished(viewModel)
                val listeners = viewModel.callbacks
                // Callbacks run only after onHideFinished, and are skipped when the list is null
                // or ignoreCallbacks is set.
                if (listeners != null && !viewModel.ignoreCallbacks) {
                    for (listener in listeners) {
                        listener.onAnimationEnded()
                    }
                }
            }
        }
    }

    // The variant argument is ignored; bars always use kind 0.
    constructor(bar: BaseTransientBottomBar<*>, variant: Int) : this(bar as Any, 0)
}
