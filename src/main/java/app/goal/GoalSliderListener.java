/*
 * Updates the fragment's amount text on each frame of a ValueAnimator that animates an Integer. US
 * values go through AmountConverter.Us.toAmount. Other values are scaled as value × 1,000,000 ×
 * multiplier; 25 with multiplier 100 gives 2,500,000,000, computed in long so it does not overflow
 * int. The result is formatted with the fragment's number format and this precision. Frames are
 * skipped while the text view is missing or the page is paused.
 */
package app.goal;

import android.animation.ValueAnimator;

import units.AmountConverter;
import units.UnitSystem;

import com.valrato.water.alarm.ui.firstuse.QuickGoalActivity;

public final class GoalSliderListener implements ValueAnimator.AnimatorUpdateListener {
    public final GoalCalculatorFragment fragment;

    public final UnitSystem unit;

    public final int multiplier;

    public final int precision;

    public GoalSliderListener(GoalCalculatorFragment fragment, UnitSystem unit, int multiplier, int precision) {
        this.fragment = fragment;
        this.unit = unit;
        this.multiplier = multiplier;
        this.precision = precision;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        GoalCalculatorFragment fragment = this.fragment;
        Integer animatedValue = (Integer) animation.getAnimatedValue();
        if (animatedValue != null && fragment.amountText != null && fragment.resumed) {
            long amount = this.unit == UnitSystem.US
                    ? AmountConverter.Us.toAmount(animatedValue.intValue())
                    : animatedValue.intValue() * 1000000L * this.multiplier;
            fragment.amountText.setText(QuickGoalActivity.formatAmount(amount, this.unit, fragment.numberFormat, true, true, this.precision));
        }
    }
}
