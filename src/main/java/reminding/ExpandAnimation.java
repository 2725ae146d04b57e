package reminding;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valrato.water.alarm.ui.RemindingTimesActivity;

/**
 * Opens a row of the reminding times list: the details grow from the header's height by the
 * given change while the header shrinks away and fades out, the details fade in and the arrow
 * turns from 90 to -90 degrees. At the end the row is left expanded as without animation.
 */
public final class ExpandAnimation extends Animation {

    public final RemindingTimesActivity activity;
    public final ViewGroup group;
    public final View details;
    public final View header;
    /** Height of the row at the start (the header's). */
    public final int startHeight;
    /** How much the row grows. */
    public final int heightChange;
    public final View arrow;
    /**
     * Set at the end frame; every later frame does nothing.
     */
    private boolean finished = false;

    public ExpandAnimation(RemindingTimesActivity activity, ViewGroup group, View details, View header,
                           int startHeight, int heightChange, View arrow) {
        this.activity = activity;
        this.group = group;
        this.details = details;
        this.header = header;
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
            // Cleared first, then the row is left expanded without animation.
            activity.animating = false;
            activity.expandGroup(group, false);
            return;
        }
        // Example: startHeight 100, heightChange 200, time 0.5 gives a total of 200, details of
        // 150 and a header of 50. At 0 the header holds all 100; near 1 the details near 300.
        int total = startHeight + (int) (heightChange * interpolatedTime);
        int detailsHeight = (int) ((startHeight + heightChange) * interpolatedTime);
        details.getLayoutParams().height = detailsHeight;
        // Kept at 0 or above in case the details outgrow the total.
        header.getLayoutParams().height = Math.max(0, total - detailsHeight);
        details.setAlpha(interpolatedTime);
        header.setAlpha(1f - interpolatedTime);
        // The arrow is optional.
        if (arrow != null) {
            arrow.setRotation(90f - 180f * interpolatedTime);
        }
        details.requestLayout();
        header.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
