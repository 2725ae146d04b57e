// Stand-in for a library-internal interpolator named by the merged app.tasks.TaskDispatcher (app.ui.anim.EaseInterpolator; its library is not served): ease in and out.
package app.ui.anim;

import android.view.animation.Interpolator;

public class EaseInterpolator implements Interpolator {

    /** Slow at both ends and fastest halfway: 0 gives 0, 0.5 gives 0.5, 1 gives 1. */
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
