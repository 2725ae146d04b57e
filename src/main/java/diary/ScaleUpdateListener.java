/*
 * Dispatches animator frames by kind: kind 0 scales a DayProgressFragment's goal-met view
 * uniformly, and other kinds pass the frame to a helper of the target's own class.
 */
package diary;

import android.animation.ValueAnimator;

public final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    // Selects which update handler runs.
    public final int kind;
    public final Object target;

    public ScaleUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.kind) {
            case 0:
                DayProgressFragment fragment = (DayProgressFragment) this.target;
                fragment.getClass();
                float floatValue = (Float) animator.getAnimatedValue();
                // Zero or negative frames are ignored, so the view keeps its last positive scale
                // and never collapses to zero.
                if (floatValue > 0.0f) {
                    fragment.goalMetView.setScaleX(floatValue);
                    fragment.goalMetView.setScaleY(floatValue);
                    return;
                }
                return;
            default:
                // Any kind other than 0 must be paired with a target of this helper's type.
                com.applovin.exoplayer2.ui.d_2.a((com.applovin.exoplayer2.ui.d_2) this.target, animator);
                return;
        }
    }
}
