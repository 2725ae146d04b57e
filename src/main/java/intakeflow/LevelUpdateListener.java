package intakeflow;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Drives the fill level of a cup icon from an int animator: each frame sets the animated value
 * (0 empty to 10000 full) as the level of the view's drawable, so the cup empties on screen.
 */
public final class LevelUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final ImageView levelView;

    public LevelUpdateListener(ImageView levelView) {
        this.levelView = levelView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The drawable is read on every frame because the view's drawable can be replaced or
        // cleared while the animation runs.
        Drawable drawable = levelView.getDrawable();
        if (drawable != null) {
            // The animator must produce ints; a float animator would fail this cast.
            drawable.setLevel((Integer) animation.getAnimatedValue());
        }
    }
}
