/*
 * Wraps another drawable and draws it scaled by one factor on both axes, reporting intrinsic sizes
 * scaled the same way. Alpha, color filter and opacity pass straight through, and animation calls
 * reach the wrapped drawable only when it is Animatable.
 */
package app.drawable.scaling

import util.TextSanitizer
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

class ScaledDrawable(
    val drawable: Drawable,
    val scaleX: Float
) :
    Drawable(), Animatable {

    // Scaling is uniform: the vertical factor equals the horizontal one.
    val scaleY: Float = scaleX

    override fun draw(canvas: Canvas) {
        // Restoring to the saved count keeps the scale from leaking into later drawing on the same
        // canvas, even if the wrapped draw throws.
        val save = canvas.save()
        try {
            canvas.scale(this.scaleX, scaleY)
            drawable.draw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    override fun getIntrinsicHeight(): Int {
        val wrapped = drawable
        // -1 means there is no intrinsic size and is passed on unscaled; otherwise a height of 24
        // with scale 1.5 gives 36.0 before TextSanitizer.round is applied.
        if (wrapped.intrinsicHeight == -1) {
            return -1
        }
        return TextSanitizer.round(wrapped.intrinsicHeight * scaleY)
    }

    override fun getIntrinsicWidth(): Int {
        val wrapped = drawable
        if (wrapped.intrinsicWidth == -1) {
            return -1
        }
        return TextSanitizer.round(wrapped.intrinsicWidth * scaleX)
    }

    override fun getOpacity(): Int {
        return drawable.opacity
    }

    override fun isRunning(): Boolean {
        val wrapped = drawable
        return wrapped is Animatable && wrapped.isRunning
    }

    override fun setAlpha(alpha: Int) {
        drawable.setAlpha(alpha)
    }

    override fun setColorFilter(filter: ColorFilter?) {
        drawable.setColorFilter(filter)
    }

    override fun start() {
        val wrapped = drawable
        if (wrapped is Animatable) {
            wrapped.start()
        }
    }

    override fun stop() {
        val wrapped = drawable
        if (wrapped is Animatable) {
            wrapped.stop()
        }
    }
}
