/*
 * Sets the activity's levelAnimationDone flag when the level animation ends, and finishes the
 * activity at that point if intakeSaved is already true. The start, cancel and repeat callbacks do
 * nothing.
 */
package app.intake.tasks;

import android.animation.Animator;

import com.valrato.water.alarm.ui.intake.IntakeActivity;

public final class FinishOnAnimationEndListener implements Animator.AnimatorListener {

    public final IntakeActivity activity;

    public FinishOnAnimationEndListener(final IntakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

    /**
     * Marks the animation as ended and calls
     * {@link IntakeActivity#finish()} if finishing
     * has already been requested.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        // The flag is recorded before the check, so the animation's end is kept in the activity's
        // state even when the save has not completed yet.
        this.activity.levelAnimationDone = true;

        if (this.activity.intakeSaved) {
            this.activity.finish();
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
