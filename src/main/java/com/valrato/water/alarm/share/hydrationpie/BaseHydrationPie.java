/*
 * Holds the shared state of a circular hydration chart view: a daily target, previous, current and
 * future totals, a progress value, fill and track colors, and a list of drinks sorted by intake
 * time. setData loads all of this in one call. It derives the track color and the two over-target
 * flags, marks the data ready and then hands control to the subclass through the abstract
 * startAnimation. Subclasses read these protected fields while drawing and animating. Until the
 * first setData, dataReady is false and every total is zero.
 */
package com.valrato.water.alarm.share.hydrationpie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.SortedList;

import com.valrato.water.alarm.share.data.model.Drink;
import com.valrato.water.alarm.share.util.ColorUtils;
import com.valrato.water.alarm.share.util.IdUtils;

import java.util.Collection;

public abstract class BaseHydrationPie extends View implements PieAnimationCallbacks, HydrationPieRenderer {

    /**
     * Callback that subclasses can invoke when their animation finishes; this class only stores it
     * through setOnAnimationEndListener.
     */
    public interface AnimationEndListener {

        void onAnimationEnd();
    }

    protected boolean animating;
    /**
     * Built in every constructor, so setData can clear it without a null check; its order and
     * identity rules come from the callback in setupIntakeList.
     */
    protected SortedList<Drink> intakeList;
    /**
     * False until the first setData; subclasses test it before drawing anything that depends on
     * the loaded totals.
     */
    protected boolean dataReady;
    protected long dailyTarget;
    protected long previousTotal;
    protected long futureTotal;
    protected long progress;
    protected long currentTotal;
    protected int fillColor;
    protected int trackColor;
    /**
     * Written both by setData, from its explicitlyQueried argument, and by
     * setShowDailyTargetWhileLoading, so the later of the two calls wins.
     */
    protected boolean showTargetWhileLoading;
    protected boolean overTarget;
    protected boolean doubleOverTarget;
    /**
     * Defaults to 1, is replaced on every setData, and is passed to the drink content comparison
     * in setupIntakeList.
     */
    protected int partnerId;
    protected AnimationEndListener animationEndListener;

    /**
     * Each of the four constructors chains to the matching View constructor, then applies the same
     * defaults and creates the sorted drink list.
     */
    public BaseHydrationPie(final Context context) {
        super(context);
        this.animating = false;
        this.dataReady = false;
        this.dailyTarget = 0L;
        this.previousTotal = 0L;
        this.futureTotal = 0L;
        this.progress = 0L;
        this.currentTotal = 0L;
        this.showTargetWhileLoading = false;
        this.overTarget = false;
        this.doubleOverTarget = false;
        this.partnerId = 1;
        this.animationEndListener = null;
        this.setupIntakeList();
    }

    public BaseHydrationPie(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.animating = false;
        this.dataReady = false;
        this.dailyTarget = 0L;
        this.previousTotal = 0L;
        this.futureTotal = 0L;
        this.progress = 0L;
        this.currentTotal = 0L;
        this.showTargetWhileLoading = false;
        this.overTarget = false;
        this.doubleOverTarget = false;
        this.partnerId = 1;
        this.animationEndListener = null;
        this.setupIntakeList();
    }

    public BaseHydrationPie(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.animating = false;
        this.dataReady = false;
        this.dailyTarget = 0L;
        this.previousTotal = 0L;
        this.futureTotal = 0L;
        this.progress = 0L;
        this.currentTotal = 0L;
        this.showTargetWhileLoading = false;
        this.overTarget = false;
        this.doubleOverTarget = false;
        this.partnerId = 1;
        this.animationEndListener = null;
        this.setupIntakeList();
    }

    public BaseHydrationPie(final Context context, final AttributeSet attrs, final int defStyle, final int res) {
        super(context, attrs, defStyle, res);
        this.animating = false;
        this.dataReady = false;
        this.dailyTarget = 0L;
        this.previousTotal = 0L;
        this.futureTotal = 0L;
        this.progress = 0L;
        this.currentTotal = 0L;
        this.showTargetWhileLoading = false;
        this.overTarget = false;
        this.doubleOverTarget = false;
        this.partnerId = 1;
        this.animationEndListener = null;
        this.setupIntakeList();
    }

    /**
     * The callback given to SortedList supplies ordering by intake time, identity by id through
     * IdUtils, and content equality through Drink.isSameExceptPartnerConnection with the current
     * partnerId; SortedList uses these to place, match and update items.
     */
    private void setupIntakeList() {
        this.intakeList = new SortedList<Drink>(Drink.class, new TrackerTileImpl(this) {
            @Override
            public boolean areItemsTheSame(final Object item1, final Object item2) {
                return this.idsMatch((Drink) item1, (Drink) item2);
            }

            @Override
            public boolean areContentsTheSame(final Object item1, final Object item2) {
                return this.contentsMatch((Drink) item1, (Drink) item2);
            }

            @Override
            public int compare(final Object o1, final Object o2) {
                return this.compareIntakeTime((Drink) o1, (Drink) o2);
            }

            public boolean idsMatch(final Drink drink1, final Drink drink2) {
                return IdUtils.areIdsEqual(drink1.getId(), drink2.getId());
            }

            public int compareIntakeTime(final Drink drink1, final Drink drink2) {
                // When either drink has no intake time the result is -1, whichever argument is
                // missing it.
                if (drink1.getIntakeDateTime() == null || drink2.getIntakeDateTime() == null) {
                    return -1;
                }
                // The difference of the two intake times is narrowed to int. For example, times
                // 1000 and 400 give 600, so the earlier drink sorts first.
                return (int)(drink1.getIntakeDateTime() - drink2.getIntakeDateTime());
            }

            public boolean contentsMatch(final Drink drink1, final Drink drink2) {
                return drink2 != null && drink2.isSameExceptPartnerConnection(drink2, BaseHydrationPie.this.partnerId);
            }
        });
    }

    /**
     * Replaces the whole chart state in one call. The drink list is cleared first and then
     * refilled, and a null collection leaves it empty. currentTotalPercent is truncated into
     * progress, so 37.9 becomes 37. With dailyTarget 2000 and currentTotal 2500, overTarget
     * becomes true and doubleOverTarget false, because 2500 is not above 4000. startAnimation runs
     * last, so the subclass sees every field already updated.
     */
    public void setData(final int partnerId, final long dailyTarget, final long previousTotal, final long futureTotal, final double currentTotalPercent, final long currentTotal, final Collection<Drink> intakeList, final int fillColor, final boolean animate, final boolean explicitlyQueried) {
        this.intakeList.clear();
        if (intakeList != null) {
            this.intakeList.addAll(intakeList);
        }
        this.partnerId = partnerId;
        this.dailyTarget = dailyTarget;
        this.previousTotal = previousTotal;
        this.futureTotal = futureTotal;
        this.progress = (long)currentTotalPercent;
        this.currentTotal = currentTotal;
        this.fillColor = fillColor;
        // The track color always follows the fill color, as whatever ColorUtils.getContrastColor
        // returns for it.
        this.trackColor = ColorUtils.getContrastColor(fillColor);
        this.showTargetWhileLoading = explicitlyQueried;
        this.overTarget = (this.currentTotal > this.dailyTarget);
        this.doubleOverTarget = (this.currentTotal > this.dailyTarget * 2L);
        this.dataReady = true;
        this.animating = false;
        this.startAnimation(animate);
    }

    /**
     * Only stores the flag and triggers no redraw; the next setData overwrites it with its
     * explicitlyQueried argument.
     */
    public void setShowDailyTargetWhileLoading(final boolean show) {
        this.showTargetWhileLoading = show;
    }

    public void setOnAnimationEndListener(final AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    @Override
    public void onAnimationStart(final int sections, final int section) {
        if (!this.animating && !this.dataReady) {}
    }

    @Override
    public void onAnimationUpdate2(final int sections, final int section) {
        if (!this.animating && !this.dataReady) {}
    }

    @Override
    public void onAnimationRepeat(final int sections, final int section) {
        if (!this.animating && !this.dataReady) {}
    }

    @Override
    public void onAnimationCancel(final int sections, final int section) {
        if (!this.animating && !this.dataReady) {}
    }

    /**
     * Returns the largest argument, starting from Integer.MIN_VALUE; with no arguments that
     * starting value is returned. For example, max(1500, 1800, 0) returns 1800.
     */
    protected long max(final long... args) {
        long max = Integer.MIN_VALUE;
        for (final long val : args) {
            if (val > max) {
                max = val;
            }
        }
        return max;
    }

    /**
     * Invoked at the end of setData once all fields are set; the argument is setData's animate
     * flag.
     */
    protected abstract void startAnimation(final boolean p0);
}
