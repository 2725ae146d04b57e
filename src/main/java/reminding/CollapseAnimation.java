package reminding;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.valrato.water.alarm.ui.RemindingTimesActivity;

/**
 * Closes a row of the reminding times list: the row shrinks from the details' height by the
 * given change to the header's height; the header grows in and fades in, the details fade out
 * and the arrow turns from -90 to 90 degrees. At the end the row is left collapsed as without
 * animation.
 */
public final class CollapseAnimation extends Animation {

    public final RemindingTimesActivity activity;
    public final ViewGroup group;
    public final View header;
    public final View details;
    /** Height of the row at the start (the details'). */
    public final int startHeight;
    /** How much the row shrinks. */
    public final int heightChange;
    public final ImageView arrow;
    /**
     * Set at the end frame; every later frame does nothing.
     */
    private boolean finished = false;

    public CollapseAnimation(RemindingTimesActivity activity, ViewGroup group, View header, View details,
                             int startHeight, int heightChange, ImageView arrow) {
        this.activity = activity;
        this.group = group;
        this.header = header;
        this.details = details;
        this.startHeight = startHeight;
        this.heightChange = heightChange;
        this.arrow = arrow;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Keeps the end step to a single run if a frame arrives after the end.
        if (finished) {
            return;
        }
        if (interpolatedTime >= 1f) {
            finished = true;
            // Both alphas go back to 1, since the frames left them faded.
            details.setAlpha(1f);
            header.setAlpha(1f);
            // Cleared first, then the row is left collapsed without animation.
            activity.animating = false;
            activity.collapseGroup(group, false);
            return;
        }
        // Example: startHeight 300, heightChange 200, time 0.5 gives a total of 200, a header of
        // 50 and details of 150. At 0 the details hold all 300; near 1 the header nears 100.
        int total = startHeight - (int) (heightChange * interpolatedTime);
        int headerHeight = (int) ((startHeight - heightChange) * interpolatedTime);
        header.getLayoutParams().height = headerHeight;
        // Kept at 0 or above in case the header outgrows the total.
        details.getLayoutParams().height = Math.max(0, total - headerHeight);
        header.setAlpha(interpolatedTime);
        details.setAlpha(1f - interpolatedTime);
        // The arrow is optional.
        if (arrow != null) {
            arrow.setRotation(-90f + 180f * interpolatedTime);
        }
        header.requestLayout();
        details.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
