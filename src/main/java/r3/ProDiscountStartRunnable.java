package r3;

import android.animation.ValueAnimator;

import com.valrato.water.alarm.ui.pro.ProDiscountActivity;

import java.util.Locale;

/**
 * Starts the discount screen's show once its unlock button is bound: the percent counts up from 0
 * to the discount's percent, and the confetti falls.
 */
public final class ProDiscountStartRunnable implements Runnable {

    /** How long the percent takes to count up. */
    private static final long PERCENT_ANIMATION_MILLIS = 1000L;

    private final ProDiscountActivity activity;

    public ProDiscountStartRunnable(ProDiscountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A percent of 0 keeps "-0%" for the whole second.
        ValueAnimator animator = ValueAnimator.ofInt(0, activity.getDiscountInfo().getPercent());
        animator.setDuration(PERCENT_ANIMATION_MILLIS);
        // Locale.US keeps ASCII digits whatever the device's locale; 25 reads "-25%".
        animator.addUpdateListener(animation -> activity.getPercentText().setText(
                String.format(Locale.US, "-%d%%", (int) animation.getAnimatedValue())));
        // Handed over before start, so the activity holds the running animator.
        activity.setPriceAnimator(animator);
        animator.start();
        activity.showConfetti();
    }
}
