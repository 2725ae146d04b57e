package com.valrato.water.alarm.ui.uicomponents.hydrationpie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.valrato.water.alarm.R;

import units.UnitSystem;

/**
 * The hydration pie of the diary's centre page: a 296-degree ring of radial ticks, open at the
 * bottom. Ticks up to the drunk share of the target take the level colour, an inner ring of ticks
 * shows what the reminders plan for the day, and a small hand points at the amount expected by
 * now while drinking is behind. Changes animate from empty to the new state.
 */
public class HydrationPie extends View implements HydrationDisplay {

    /** Length of the ring in degrees; the gap of 64 degrees is centred at the bottom. */
    public static final float RING_DEGREES = 296f;
    /** Start of the ring, clockwise from three o'clock. */
    public static final float START_DEGREES = 122f;
    /** Degrees between two ticks. */
    public static final float TICK_DEGREES = 3f;
    /**
     * How long the shares take to grow from empty to the new state.
     */
    public static final long ANIMATION_MILLIS = 600L;

    public OnAnimationEndListener animationEndListener;
    public UnitSystem unit = UnitSystem.DEFAULT;
    public long targetAmount;
    public long grossAmount;
    public long deltaAmount;
    public double currentVolume;
    public long drunkAmount;
    /**
     * Cyan until setData brings the level colour. fillPaint takes its first colour from here.
     */
    public int levelColor = 0xFF00FFFF;
    public boolean showWarning;
    /** False until setData; while false only the empty ring may be drawn. */
    public boolean hasData;
    public boolean showDailyTargetWhileLoading;
    /** 0..1: how far the animation has drawn the shares. */
    public float progress = 1f;

    public final Paint trackPaint;
    public final Paint fillPaint;
    public final Paint innerPaint;
    public final Paint innerTrackPaint;
    public final Paint handPaint;
    /**
     * Reused on every draw, so onDraw allocates no path.
     */
    public final Path handPath = new Path();
    public final float strokeWidth;
    public ValueAnimator animator;

    public HydrationPie(Context context) {
        this(context, null);
    }

    public HydrationPie(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.new_hydration_pie_stroke_width);
        // Ticks are a sixth of the stroke width and never thinner than 1 px. For example, a 24 px
        // stroke gives 4 px ticks.
        float tickWidth = Math.max(1f, strokeWidth / 6f);
        trackPaint = strokePaint(0xFF2B3E52, tickWidth);
        fillPaint = strokePaint(levelColor, tickWidth);
        innerTrackPaint = strokePaint(0x33FFFFFF, tickWidth);
        innerPaint = strokePaint(0xB3FFFFFF, tickWidth);
        handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handPaint.setStyle(Paint.Style.FILL);
        handPaint.setColor(0xFFFFFFFF);
    }

    private static Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Butt caps end each tick exactly at its radii, so the outer and inner rings do not touch.
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        return paint;
    }

    @Override
    public void setShowDailyTargetWhileLoading(boolean show) {
        showDailyTargetWhileLoading = show;
        invalidate();
    }

    @Override
    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        animationEndListener = listener;
    }

    @Override
    public void setData(UnitSystem unit, long targetAmount, long grossAmount, long deltaAmount,
                        double currentVolume, long drunkAmount, int levelColor, boolean animate,
                        boolean showWarning) {
        // The previous animation is cancelled first, and its end listener is not told.
        stopAnimation();
        this.unit = unit;
        this.targetAmount = targetAmount;
        this.grossAmount = grossAmount;
        this.deltaAmount = deltaAmount;
        this.currentVolume = currentVolume;
        this.drunkAmount = drunkAmount;
        this.levelColor = levelColor;
        this.showWarning = showWarning;
        this.hasData = true;
        // onDraw reads the colour from the paint, not from the field.
        fillPaint.setColor(levelColor);
        if (!animate) {
            progress = 1f;
            invalidate();
            return;
        }
        // Each animated change grows from empty, not from the previous state.
        progress = 0f;
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(ANIMATION_MILLIS);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A newer setData may already have installed another animator. Only this one's own
                // reference is cleared.
                if (animator == valueAnimator) {
                    animator = null;
                }
                // A stopped animation reports no end, so a paused screen starts no follow-up.
                if (!cancelled && animationEndListener != null) {
                    animationEndListener.onAnimationEnd();
                }
            }
        });
        animator = valueAnimator;
        valueAnimator.start();
    }

    /** Stops a running animation and shows its final state; the end listener is not told. */
    public void stopAnimation() {
        ValueAnimator running = animator;
        // The field is cleared before cancel, so the end callback that cancel triggers does not
        // take this animator as current.
        animator = null;
        if (running != null) {
            running.cancel();
        }
        progress = 1f;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps a detached view from animating and from calling the listener.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is square. When one side is given as 0, the other is used; for example, 300 by
        // 0 measures as 300 by 300.
        int size = Math.min(width, height);
        if (size == 0) {
            size = Math.max(width, height);
        }
        setMeasuredDimension(size, size);
    }

    /** Degrees of the ring standing for the amount, at most the whole ring. */
    public final float sweepOf(long amount) {
        // A target of 0 or less gives no sweep instead of dividing by zero. For example, 1000 of
        // 2000 gives 148°, and 3000 of 2000 is capped at 296°.
        if (targetAmount <= 0L || amount <= 0L) {
            return 0f;
        }
        return (float) Math.min(RING_DEGREES, RING_DEGREES * ((double) amount / (double) targetAmount));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before setData nothing is drawn, or only the empty outer ring when asked for.
        if (!hasData && !showDailyTargetWhileLoading) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Padding can leave no room to draw.
        if (size <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float outer = size / 2f;
        // The outer band is one stroke wide. The inner ring begins a third of a stroke further in
        // and is a third of a stroke wide. For example, size 300 and stroke 24 give 150 to 126,
        // then 118 to 110.
        float inner = outer - strokeWidth;
        float innerRingOuter = inner - strokeWidth / 3f;
        float innerRingInner = innerRingOuter - strokeWidth / 3f;

        float drunkSweep = hasData ? sweepOf(drunkAmount) * progress : 0f;
        float plannedSweep = hasData ? sweepOf(grossAmount) * progress : 0f;
        // Angles turn clockwise because y grows downward. 122° is lower left, and the ring ends at
        // 418°, that is 58°, lower right, leaving 64° centred straight down. With 3° steps the
        // ticks fall at 0 to 294, which is 99 ticks. The 0.01 absorbs float drift, so a last step
        // landing exactly on the end is still drawn.
        for (float degrees = 0f; degrees <= RING_DEGREES + 0.01f; degrees += TICK_DEGREES) {
            double angle = Math.toRadians(START_DEGREES + degrees);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // The check for more than 0 keeps the first tick unlit when nothing was drunk.
            boolean drunk = drunkSweep > 0f && degrees <= drunkSweep;
            canvas.drawLine(cx + outer * cos, cy + outer * sin, cx + inner * cos, cy + inner * sin,
                    drunk ? fillPaint : trackPaint);
            if (hasData) {
                boolean planned = plannedSweep > 0f && degrees <= plannedSweep;
                canvas.drawLine(cx + innerRingOuter * cos, cy + innerRingOuter * sin,
                        cx + innerRingInner * cos, cy + innerRingInner * sin,
                        planned ? innerPaint : innerTrackPaint);
            }
        }

        // The hand at the expected amount: a thin triangle pointing out at the ring.
        if (hasData && showWarning && deltaAmount > 0L) {
            // The hand moves in with the animation, like the rings.
            float handSweep = sweepOf(deltaAmount) * progress;
            double tip = Math.toRadians(START_DEGREES + handSweep);
            // The base spans 3° on each side of the tip. The tip sits a quarter stroke inside the
            // inner ring, and the base one stroke further in.
            double left = Math.toRadians(START_DEGREES + handSweep - 3f);
            double right = Math.toRadians(START_DEGREES + handSweep + 3f);
            float tipRadius = innerRingInner - strokeWidth / 4f;
            float baseRadius = tipRadius - strokeWidth;
            handPath.rewind();
            handPath.moveTo(cx + baseRadius * (float) Math.cos(left), cy + baseRadius * (float) Math.sin(left));
            handPath.lineTo(cx + tipRadius * (float) Math.cos(tip), cy + tipRadius * (float) Math.sin(tip));
            handPath.lineTo(cx + baseRadius * (float) Math.cos(right), cy + baseRadius * (float) Math.sin(right));
            handPath.close();
            // The hand takes the level colour on each draw, not the white set in the constructor.
            handPaint.setColor(levelColor);
            canvas.drawPath(handPath, handPaint);
        }
    }
}
