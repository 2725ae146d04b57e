package com.valrato.water.alarm.ui.uicomponents.hydrationpie;

import android.content.Context;

import units.UnitSystem;

/**
 * A view that shows a day's hydration against its target: what was drunk, what was expected by
 * now and what the reminders plan for the day.
 */
public interface HydrationDisplay {

    /** Told when the animation started by setData has run to its end (not when it is stopped). */
    interface OnAnimationEndListener {
        /**
         * Only the last started animation reports. A setData during a running animation cancels it
         * without a call.
         */
        void onAnimationEnd();
    }

    Context getContext();

    /** Whether the empty target ring is drawn before the first data arrives. */
    void setShowDailyTargetWhileLoading(boolean show);

    /**
     * One listener is held. A new one replaces the old, and null stops the calls.
     */
    void setOnAnimationEndListener(OnAnimationEndListener listener);

    /**
     * Shows a day. Amounts are in the app's amount units of the unit system.
     *
     * @param targetAmount   the day's target
     * @param grossAmount    today's planned amount from the day summary (the target on other
     *                       days), drawn as the inner ring
     * @param deltaAmount    the amount expected by now from the day summary (the target on other
     *                       days), marked while drinking is behind
     * @param currentVolume  the day summary's current value (0 without a summary); kept, not drawn
     * @param drunkAmount    what was drunk
     * @param levelColor     the colour of how well the day is going
     * @param animate        whether the change is animated
     * @param showWarning    whether drinking is behind the reminders (the expected mark is shown)
     */
    void setData(UnitSystem unit, long targetAmount, long grossAmount, long deltaAmount,
                 double currentVolume, long drunkAmount, int levelColor, boolean animate,
                 boolean showWarning);
}
