/*
 * Draws a water-intake gauge as a 296-degree ring of radial ticks that starts at 122 degrees,
 * leaving the opening at the bottom. It can also draw an inner tick ring with a triangular
 * pointer. updateSize derives all ring geometry from the stroke width and the square view size,
 * and onMeasure calls it whenever that size changes; onDraw draws nothing until it has run.
 * animateToProgress recolors the paints and animates maxSweep from zero, and onDraw uses maxSweep
 * to cap every arc it draws. Goal, values and flags are inherited from BaseHydrationPie.
 */
package com.valrato.water.alarm.share.hydrationpie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.valrato.water.alarm.R;

import colors.ColorUtil;

public class HydrationPie extends BaseHydrationPie {
    public static final int DEFAULT_INT = 0;

    /**
     * The value -1 marks geometry that has not been computed yet, and updateSize tests strokeWidth
     * against it.
     */
    public int strokeWidth = -1;

    /**
     * Pixel geometry set by updateSize. With a stroke of 30 and a size of 300, radius is 150,
     * outer ticks run from 150 to 120, tickRadius is 115, innerMarkerRadius is 105 and knobRadius
     * is 90.
     */
    public float size = -1;
    public float halfSize = -1;
    public float halfStroke = -1;
    public float innerInset = -1;
    public float paintStrokeWidth = -1;
    public float radius = -1;
    public float tickRadius = -1;
    public float innerMarkerRadius = -1;
    public float knobRadius = -1;

    /**
     * Nested squares that share one center because every inset is symmetric; onDraw reads only
     * their centers.
     */
    public RectF outerBounds = null,
            innerBounds = null,
            middleBounds = null,
            coreBounds = null;

    /**
     * Upper limit, in degrees, on each drawn arc; 296 is the whole ring, so everything draws in
     * full until an animation lowers it.
     */
    public float maxSweep = 296;

    public final Paint basePaint,
            whitePaint,
            fillPaint,
            fillDarkPaint,
            accentPaint,
            accentDarkPaint,
            knobPaint;

    public Path fillPath = null;
    public ValueAnimator fillAnimator = null;

    public HydrationPie(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, DEFAULT_INT, DEFAULT_INT);

        strokeWidth = getResources()
                .getDimensionPixelSize(R.dimen.new_hydration_pie_stroke_width);
        // innerInset and paintStrokeWidth are each a sixth of the stroke width, so 30 px gives
        // halfStroke 15 and both others 5.
        halfStroke = ((float) strokeWidth) / 2;
        innerInset = halfStroke / 3;
        paintStrokeWidth = halfStroke / 3;
        // Starting theme color; animateToProgress reapplies whatever themeColor holds when it is
        // called.
        themeColor = -15131615;

        basePaint = new Paint();
        basePaint.setColor(-13947080);
        basePaint.setStrokeWidth(paintStrokeWidth);
        basePaint.setStrokeCap(Paint.Cap.BUTT);
        basePaint.setStyle(Paint.Style.STROKE);

        // Each stroke paint copies basePaint, inheriting its width, butt caps and stroke style,
        // and changes only the color.
        whitePaint = new Paint(basePaint);
        whitePaint.setColor(0xFFFFFFFF);

        fillPaint = new Paint(basePaint);
        fillPaint.setColor(-13947080);

        fillDarkPaint = new Paint(basePaint);
        fillDarkPaint.setColor(-13947080);

        accentPaint = new Paint(basePaint);
        accentPaint.setColor(-16711681);

        accentDarkPaint = new Paint(basePaint);
        accentDarkPaint.setColor(ColorUtil.darker(accentPaint.getColor()));

        // The knob is filled, so its stroke width is never set.
        knobPaint = new Paint();
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(themeColor);

        fillPath = new Path();
    }

    private void setEnableAntiAlias(boolean value) {
        basePaint.setAntiAlias(value);
        fillPaint.setAntiAlias(value);
        fillDarkPaint.setAntiAlias(value);
        accentPaint.setAntiAlias(value);
        accentDarkPaint.setAntiAlias(value);
        knobPaint.setAntiAlias(value);
    }

    @Override
    public void animateToProgress(boolean animate) {
        // Colors are refreshed before the early return, so a non-animated call also picks up the
        // current themeColor.
        knobPaint.setColor(themeColor);
        fillPaint.setColor(themeColor);
        fillDarkPaint.setColor(ColorUtil.darker(themeColor));

        // Android's ValueAnimator calls onAnimationEnd on cancel too, so a cancelled run still
        // restores antialiasing and notifies the listener.
        resetAnimator();

        if (!animate) {
            invalidate();
            return; // do not animate
        }

        // Example: with goal 2000 and currentValue 1000 this gives 0.148 degrees per unit and a
        // target of 148 degrees. With the inner ring shown, the largest of current, marker and
        // secondary is used instead.
        float sweepPerGoal = 296 / (float) goal;
        float targetSweep = sweepPerGoal * (
                showInnerRing ? Math.max(currentValue,
                        Math.max(markerValue, secondaryValue)) : currentValue);

        // The target is capped at 592 when overflow is allowed and at 296 otherwise. onDraw still
        // clamps every drawn arc to 296.
        fillAnimator = ValueAnimator.ofFloat(0F, Math.min(allowOverflow ? 592 : 296, targetSweep));
        fillAnimator.setDuration(600L);
        // Each frame stores the animated angle as the draw cap and redraws.
        fillAnimator.addUpdateListener(animation -> {
            maxSweep = (float) animation.getAnimatedValue();
            invalidate();
        });
        fillAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                applyAntiAlias(HydrationPie.this, true);
                invalidate();

                BaseHydrationPie.OnProgressAnimationListener listener = progressAnimationListener;
                if (listener != null) {
                    listener.onProgressAnimationComplete();
                }
            }
        });
        applyAntiAlias(this, false);
        fillAnimator.start();
    }

    public final void resetAnimator() {
        if (fillAnimator != null && fillAnimator.isRunning()) {
            fillAnimator.cancel();
        }
        // Sets the cap back to its maximum so a redraw without animation shows the full arcs.
        maxSweep = (allowOverflow ? 592 : 296);
    }

    public final void updateSize(int newSize) {
        // Falls back to the dimension resource while strokeWidth still holds the -1 sentinel.
        if (strokeWidth == -1) {
            strokeWidth = getResources().getDimensionPixelSize(R.dimen.new_hydration_pie_stroke_width);
            halfStroke = ((float) strokeWidth) / 2;
            innerInset = halfStroke / 3;
            paintStrokeWidth = halfStroke/3;
        }
        size = newSize;
        halfSize = size / 2;
        outerBounds = new RectF(0, 0, size, size);

        // With size 300 and stroke 30, innerBounds spans 35 to 265, middleBounds 45 to 255 and
        // coreBounds 60 to 240.
        innerBounds = new RectF(outerBounds);
        innerBounds.inset(strokeWidth + innerInset, strokeWidth + innerInset);

        middleBounds = new RectF(innerBounds);
        middleBounds.inset(innerInset*2, innerInset*2);

        coreBounds = new RectF(middleBounds);
        coreBounds.inset(halfStroke, halfStroke);
        radius = size / 2;
        tickRadius = radius - strokeWidth - innerInset;
        innerMarkerRadius = tickRadius - (innerInset * 2);
        knobRadius = innerMarkerRadius - halfStroke;
    }

    /**
     * Sets the new width on every stroke paint, then rebuilds the geometry so the radii match it.
     */
    public void updateStrokeWidth(int newSize, int newStrokeWidth) {
        strokeWidth = newStrokeWidth;
        halfStroke = ((float) newStrokeWidth) / 2;
        innerInset = halfStroke / 3;
        paintStrokeWidth = halfStroke/3;
        basePaint.setStrokeWidth(paintStrokeWidth);
        whitePaint.setStrokeWidth(paintStrokeWidth);
        fillPaint.setStrokeWidth(paintStrokeWidth);
        fillDarkPaint.setStrokeWidth(paintStrokeWidth);
        accentPaint.setStrokeWidth(paintStrokeWidth);
        accentDarkPaint.setStrokeWidth(paintStrokeWidth);
        updateSize(newSize);
    }

    @Override
    public Bitmap getBitmap() {
        // size must already be positive from updateSize; Bitmap.createBitmap throws
        // IllegalArgumentException for a width or height of zero or less.
        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        // Renders through onDraw with the current maxSweep, so a bitmap taken mid-animation shows
        // the partial arc.
        draw(c);
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (outerBounds == null) {
            return;
        }

        // sweep is the marker arc and currentConsumedSweep is the consumed arc; both are clamped
        // to the full ring and to the animated cap.
        final float sweepPerGoal = 296 / (float) goal,
                markerSweep = sweepPerGoal * markerValue,
                tickStepSweep = sweepPerGoal * tickValue,
                consumedSweep = 296 / (float) goal * currentValue,
                sweep = Math.min(296, Math.min(markerSweep, maxSweep)),
                currentConsumedSweep = Math.min(296, Math.min(consumedSweep, maxSweep));

        // round(98.67) gives 99 steps of about 2.99 degrees each. The loop runs ticks 0 to 99
        // inclusive, so the first and last ticks land exactly on both ends of the arc.
        final int tickCount = Math.round(296 / 3F);
        final float tickDegrees = ((float) 296) / tickCount;
        boolean highlightTick = false;
        int tick = 0;
        // Example: goal 2000 and tickValue 250 give a step of 37 degrees. Tick 0 is highlighted;
        // tick 1 also passes the modulo test but follows a highlight; the next highlight is tick
        // 13 at about 38.9 degrees, whose remainder is 1.9.
        for (float degrees = 0; tick <= tickCount; degrees += tickDegrees, tick++) {
            // the last tick and the first tick of each step are highlighted, never two in a row
            highlightTick = tick == tickCount || (!highlightTick && Math.abs(degrees % tickStepSweep) <= tickDegrees);
            // Canvas angles run clockwise from three o'clock, so the arc runs from 122 to 418,
            // which is 58 degrees, leaving a 64-degree gap at the bottom.
            double endX = Math.cos(Math.toRadians(degrees + 122F)),
                    endY = Math.sin(Math.toRadians(degrees + 122F));
            // The consumed arc takes precedence over the marker arc. The greater-than-zero test
            // keeps tick 0, at zero degrees, from lighting up when nothing has been consumed.
            if (showProgress && currentConsumedSweep > 0.0F && currentConsumedSweep >= degrees) {
                canvas.drawLine(
                        (float) (outerBounds.centerX() + (radius * endX)),
                        (float) (outerBounds.centerY() + (radius * endY)),
                        (float) (outerBounds.centerX() + ((radius - strokeWidth) * endX)),
                        (float) (outerBounds.centerY() + ((radius - strokeWidth) * endY)),
                        accentPaint);
            } else {
                // Past the consumed arc but within the marker arc, the darker accent shows what
                // remains up to the marker.
                if (showProgress && sweep > 0.0F && sweep >= degrees) {
                    canvas.drawLine(
                            (float) (outerBounds.centerX() + (radius * endX)),
                            (float) (outerBounds.centerY() + (radius * endY)),
                            (float) (outerBounds.centerX() + ((radius - strokeWidth) * endX)),
                            (float) (outerBounds.centerY() + ((radius - strokeWidth) * endY)),
                            accentDarkPaint);
                } else {
                    canvas.drawLine(
                            (float) (outerBounds.centerX() + (radius * endX)),
                            (float) (outerBounds.centerY() + (radius * endY)),
                            (float) (outerBounds.centerX() + ((radius - strokeWidth) * endX)),
                            (float) (outerBounds.centerY() + ((radius - strokeWidth) * endY)),
                            basePaint);
                }
            }

            // The inner ring uses the marker sweep only. Ticks flagged by highlightTick get the
            // lighter paint of each pair.
            if (showProgress && showInnerRing) {
                // Inner ticks are short lines, innerInset long, drawn just inside the outer ring's
                // stroke.
                if (sweep > 0.0F && sweep >= degrees) { // tick inner line
                    canvas.drawLine(
                            (float) (innerBounds.centerX() + (tickRadius * endX)),
                            (float) (innerBounds.centerY() + (tickRadius * endY)),
                            (float) (innerBounds.centerX() + ((tickRadius- innerInset) * endX)),
                            (float) (innerBounds.centerY() + ((tickRadius - innerInset) * endY)),
                            (highlightTick ? fillPaint : fillDarkPaint));
                } else {
                    canvas.drawLine(
                            (float) (innerBounds.centerX() + (tickRadius * endX)),
                            (float) (innerBounds.centerY() + (tickRadius * endY)),
                            (float) (innerBounds.centerX() + ((tickRadius- innerInset) * endX)),
                            (float) (innerBounds.centerY() + ((tickRadius - innerInset) * endY)),
                            (highlightTick ? whitePaint : basePaint));
                }
            }
        }

        if (showProgress && showInnerRing) {
            // The pointer sits at the end of the marker arc.
            float arrowStart = 122F + sweep;
            // The tip lies on innerMarkerRadius and the two base corners on the smaller knobRadius
            // at plus and minus 2 degrees, so the triangle points outward toward the inner ticks.
            float arrowX = (float) (middleBounds.centerX() + (innerMarkerRadius * Math.cos(Math.toRadians(arrowStart))));
            float arrowY = (float) (middleBounds.centerY() + (innerMarkerRadius * Math.sin(Math.toRadians(arrowStart))));
            float arrowLeftX = (float) (coreBounds.centerX() + (knobRadius * Math.cos(Math.toRadians(arrowStart + 2.0F))));
            float arrowLeftY = (float) (coreBounds.centerY() + (knobRadius * Math.sin(Math.toRadians(arrowStart + 2.0F))));
            float arrowRightX = (float) (coreBounds.centerX() + (knobRadius * Math.cos(Math.toRadians(arrowStart - 2.0F))));
            float arrowRightY = (float) (coreBounds.centerY() + (knobRadius * Math.sin(Math.toRadians(arrowStart - 2.0F))));
            // The path is reused on every frame; without the rewind each redraw would add another
            // triangle to it.
            if (!fillPath.isEmpty()) {
                fillPath.rewind();
            }
            fillPath.moveTo(arrowLeftX, arrowLeftY);
            fillPath.lineTo(arrowX, arrowY);
            fillPath.lineTo(arrowRightX, arrowRightY);
            fillPath.lineTo(arrowLeftX, arrowLeftY);
            fillPath.close();
            canvas.drawPath(fillPath, knobPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is forced square, using the smaller of the two offered sizes.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);

        // Geometry is rebuilt only when the square size changes, so repeated measure passes do not
        // allocate new bounds.
        if (size != min) updateSize(min);
    }

    /**
     * animateToProgress uses this both directly and from its animation listener.
     */
    public static void applyAntiAlias(HydrationPie hydrationPie, boolean enable) {
        hydrationPie.setEnableAntiAlias(enable);
    }
}
