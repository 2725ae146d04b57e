/*
 * Fades the host menu item's icon by applying each animated value as the icon's alpha; updates are
 * skipped while there is no host or menu item.
 */
package diary;

import android.animation.ValueAnimator;

public final class IconAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    public final DiaryDayFragment owner;

    public IconAlphaListener(DiaryDayFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        String tag = DiaryDayFragment.TAG;
        DiaryDayFragment fragment = this.owner;
        Object animatedValue = animator.getAnimatedValue();
        // The animated value is cast to Integer, so the animator must produce ints in the 0–255
        // alpha range.
        if (animatedValue != null) {
            DiaryMenuHost host = fragment.hostFragment;
            if (host == null || host.getMenuItem() == null) {
                return;
            }
            fragment.hostFragment.getMenuItem().getIcon().setAlpha((Integer) animatedValue);
        }
    }
}
