/*
 * Draws the hydration chart as a ring of 100 radial ticks spread over a 296-degree arc whose gap
 * sits at the bottom. When data is ready and the target is shown, it also draws an inner tick ring
 * and a small filled triangular pointer. Sizes come from a stroke-width dimension resource and the
 * square measured size: onMeasure or onSizeChanged feed layoutGeometry, which sets the bounds and
 * radii that onDraw needs. Colors arrive from setData through startAnimation, which animates
 * sweepAngle, and onDraw caps each data sweep by it so the fill grows frame by frame.
 * cancelAnimations, reached from startAnimation, reset and stop, restores sweepAngle to its full
 * value.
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
import android.view.View;

import com.valrato.water.alarm.share.R;
import com.valrato.water.alarm.share.util.ColorUtils;

public class HydrationPieHydrillo extends BaseHydrationPie {

    private int defaultFillColor;
    private int defaultTrackColor;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint progressPaintAlt;
    private Paint whitePaint;
    private Paint markerPaint;
    private Paint markerPaintAlt;
    private Paint waterPaint;
    /**
     * A value of -1 marks the stroke width as not yet loaded; initPaints and layoutGeometry read
     * the dimension resource only in that case, and the derived float sizes stay -1 until then.
     */
    private int strokeWidth;
    private float diameter;
    private float radius;
    private float halfStrokeWidth;
    private float tickSize;
    private float halfTickSize;
    private float paintStrokeWidth;
    private float outerRadius;
    private float tickOuterRadius;
    private float tickInnerRadius;
    private float hourHandRadius;
    /**
     * The four bounds are concentric squares, each inset from the one before, built by
     * layoutGeometry; they stay null until the first layout, and onDraw checks for that.
     */
    private RectF outerBounds;
    private RectF tickBounds;
    private RectF innerBounds;
    private RectF handBounds;
    /**
     * Added to the start angle only while dataReady; cancelAnimations sets it back to zero.
     */
    private float rotationOffset;
    /**
     * Upper cap, in degrees, on the previous and current sweeps drawn by onDraw. The fill animator
     * moves it, and cancelAnimations restores 296, or 592 when over target.
     */
    private float sweepAngle;
    private Path trianglePath;
    private ValueAnimator fillAnimator;
    private ValueAnimator secondaryAnimator;
    private ValueAnimator tertiaryAnimator;

    /**
     * Every constructor resets the geometry to -1 and the bounds to null before calling
     * initPaints, so initPaints always loads the stroke width from resources.
     */
    public HydrationPieHydrillo(final Context context) {
        super(context);
        this.defaultFillColor = -15131615;
        this.defaultTrackColor = -14342096;
        this.strokeWidth = -1;
        this.diameter = -1.0f;
        this.radius = -1.0f;
        this.halfStrokeWidth = -1.0f;
        this.tickSize = -1.0f;
        this.halfTickSize = -1.0f;
        this.paintStrokeWidth = -1.0f;
        this.outerRadius = -1.0f;
        this.tickOuterRadius = -1.0f;
        this.tickInnerRadius = -1.0f;
        this.hourHandRadius = -1.0f;
        this.outerBounds = null;
        this.tickBounds = null;
        this.innerBounds = null;
        this.handBounds = null;
        this.rotationOffset = 0.0f;
        this.sweepAngle = 296.0f;
        this.trianglePath = null;
        this.fillAnimator = null;
        this.secondaryAnimator = null;
        this.tertiaryAnimator = null;
        this.initPaints();
    }

    public HydrationPieHydrillo(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.defaultFillColor = -15131615;
        this.defaultTrackColor = -14342096;
        this.strokeWidth = -1;
        this.diameter = -1.0f;
        this.radius = -1.0f;
        this.halfStrokeWidth = -1.0f;
        this.tickSize = -1.0f;
        this.halfTickSize = -1.0f;
        this.paintStrokeWidth = -1.0f;
        this.outerRadius = -1.0f;
        this.tickOuterRadius = -1.0f;
        this.tickInnerRadius = -1.0f;
        this.hourHandRadius = -1.0f;
        this.outerBounds = null;
        this.tickBounds = null;
        this.innerBounds = null;
        this.handBounds = null;
        this.rotationOffset = 0.0f;
        this.sweepAngle = 296.0f;
        this.trianglePath = null;
        this.fillAnimator = null;
        this.secondaryAnimator = null;
        this.tertiaryAnimator = null;
        this.initPaints();
    }

    public HydrationPieHydrillo(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.defaultFillColor = -15131615;
        this.defaultTrackColor = -14342096;
        this.strokeWidth = -1;
        this.diameter = -1.0f;
        this.radius = -1.0f;
        this.halfStrokeWidth = -1.0f;
        this.tickSize = -1.0f;
        this.halfTickSize = -1.0f;
        this.paintStrokeWidth = -1.0f;
        this.outerRadius = -1.0f;
        this.tickOuterRadius = -1.0f;
        this.tickInnerRadius = -1.0f;
        this.hourHandRadius = -1.0f;
        this.outerBounds = null;
        this.tickBounds = null;
        this.innerBounds = null;
        this.handBounds = null;
        this.rotationOffset = 0.0f;
        this.sweepAngle = 296.0f;
        this.trianglePath = null;
        this.fillAnimator = null;
        this.secondaryAnimator = null;
        this.tertiaryAnimator = null;
        this.initPaints();
    }

    public HydrationPieHydrillo(final Context context, final AttributeSet attrs, final int defStyle, final int res) {
        super(context, attrs, defStyle, res);
        this.defaultFillColor = -15131615;
        this.defaultTrackColor = -14342096;
        this.strokeWidth = -1;
        this.diameter = -1.0f;
        this.radius = -1.0f;
        this.halfStrokeWidth = -1.0f;
        this.tickSize = -1.0f;
        this.halfTickSize = -1.0f;
        this.paintStrokeWidth = -1.0f;
        this.outerRadius = -1.0f;
        this.tickOuterRadius = -1.0f;
        this.tickInnerRadius = -1.0f;
        this.hourHandRadius = -1.0f;
        this.outerBounds = null;
        this.tickBounds = null;
        this.innerBounds = null;
        this.handBounds = null;
        this.rotationOffset = 0.0f;
        this.sweepAngle = 296.0f;
        this.trianglePath = null;
        this.fillAnimator = null;
        this.secondaryAnimator = null;
        this.tertiaryAnimator = null;
        this.initPaints();
    }

    /**
     * All stroke paints are copies of trackPaint, so they share its stroke width, butt cap and
     * stroke style and differ only in color; waterPaint instead fills shapes. A stroke width of 24
     * px gives ticks and paint strokes of 4 px and a half stroke of 12 px. progressPaint and
     * progressPaintAlt start with the track color and only get fill-based colors in
     * startAnimation.
     */
    private void initPaints() {
        if (this.strokeWidth == -1) {
            this.strokeWidth = this.getResources().getDimensionPixelSize(R.dimen.new_hydration_pie_stroke_width);
            this.halfStrokeWidth = this.strokeWidth / 2.0f;
            this.tickSize = this.strokeWidth / 6.0f;
            this.halfTickSize = this.tickSize / 2.0f;
            this.paintStrokeWidth = this.strokeWidth / 6.0f;
        }
        this.fillColor = this.defaultFillColor;
        this.trackColor = this.defaultTrackColor;
        (this.trackPaint = new Paint()).setColor(this.defaultTrackColor);
        this.trackPaint.setStrokeWidth(this.paintStrokeWidth);
        this.trackPaint.setStrokeCap(Paint.Cap.BUTT);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        (this.whitePaint = new Paint(this.trackPaint)).setColor(-1);
        (this.progressPaint = new Paint(this.trackPaint)).setColor(this.defaultTrackColor);
        (this.progressPaintAlt = new Paint(this.trackPaint)).setColor(this.defaultTrackColor);
        (this.markerPaint = new Paint(this.trackPaint)).setColor(-16711681);
        (this.markerPaintAlt = new Paint(this.trackPaint)).setColor(ColorUtils.getContrastColor(this.markerPaint.getColor()));
        (this.waterPaint = new Paint()).setStyle(Paint.Style.FILL);
        this.waterPaint.setColor(this.defaultFillColor);
        this.trianglePath = new Path();
    }

    /**
     * Forces a square view from the smaller of the two spec sizes and rebuilds the geometry only
     * when that size differs from the stored diameter. The initial -1 diameter guarantees the
     * first pass builds it.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int measuredDimension = Math.min(measuredWidth, measuredHeight);
        this.setMeasuredDimension(measuredDimension, measuredDimension);
        if (this.diameter != measuredDimension) {
            this.layoutGeometry(measuredDimension);
        }
    }

    @Override
    public void onSizeChanged(final int newSize, final int newStrokeWidth) {
        // Here the second value becomes the stroke width and every paint width is recomputed
        // before the geometry is rebuilt from newSize. waterPaint fills shapes, so its width is
        // not updated.
        this.strokeWidth = newStrokeWidth;
        this.halfStrokeWidth = this.strokeWidth / 2.0f;
        this.tickSize = this.strokeWidth / 6.0f;
        this.halfTickSize = this.tickSize / 2.0f;
        this.paintStrokeWidth = this.strokeWidth / 6.0f;
        this.trackPaint.setStrokeWidth(this.paintStrokeWidth);
        this.whitePaint.setStrokeWidth(this.paintStrokeWidth);
        this.progressPaint.setStrokeWidth(this.paintStrokeWidth);
        this.progressPaintAlt.setStrokeWidth(this.paintStrokeWidth);
        this.markerPaint.setStrokeWidth(this.paintStrokeWidth);
        this.markerPaintAlt.setStrokeWidth(this.paintStrokeWidth);
        // Unlike onMeasure, this rebuilds the geometry even when the size is unchanged.
        this.layoutGeometry(newSize);
    }

    /**
     * Places concentric rings from the outside in: the outer tick band of strokeWidth, a gap of
     * tickSize, the inner tick band, then half a stroke more for the pointer base. For example,
     * strokeWidth 24 and size 300 give tickSize 4, outerRadius 150, tickOuterRadius 122,
     * tickInnerRadius 114 and hourHandRadius 102. The bounds span 28..272, 36..264 and 48..252, so
     * each half width equals its radius and all share the center 150,150.
     */
    private void layoutGeometry(final int size) {
        if (this.strokeWidth == -1) {
            this.strokeWidth = this.getResources().getDimensionPixelSize(R.dimen.new_hydration_pie_stroke_width);
            this.halfStrokeWidth = this.strokeWidth / 2.0f;
            this.tickSize = this.strokeWidth / 6.0f;
            this.halfTickSize = this.tickSize / 2.0f;
            this.paintStrokeWidth = this.strokeWidth / 6.0f;
        }
        this.radius = (this.diameter = (float)size) / 2.0f;
        this.outerBounds = new RectF(0.0f, 0.0f, this.diameter, this.diameter);
        (this.tickBounds = new RectF(this.outerBounds)).inset((float)this.strokeWidth + this.tickSize, (float)this.strokeWidth + this.tickSize);
        (this.innerBounds = new RectF(this.tickBounds)).inset(this.tickSize * 2.0f, this.tickSize * 2.0f);
        (this.handBounds = new RectF(this.innerBounds)).inset(this.halfStrokeWidth, this.halfStrokeWidth);
        this.outerRadius = this.diameter / 2.0f;
        this.tickOuterRadius = this.outerRadius - this.strokeWidth - this.tickSize;
        this.tickInnerRadius = this.tickOuterRadius - this.tickSize * 2.0f;
        this.hourHandRadius = this.tickInnerRadius - this.halfStrokeWidth;
    }

    /**
     * Walks the arc one tick at a time. Each tick gets an outer line colored by how far the
     * current and previous sweeps reach. When data is ready and the target is shown, it also gets
     * an inner line colored by the previous sweep and the mark flag. After the loop, the pointer
     * is drawn where the previous sweep ends.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // Before the first layoutGeometry the bounds and radii are unset, so nothing is drawn.
        if (this.outerBounds == null) {
            return;
        }
        final float sweepOffset = this.dataReady ? this.rotationOffset : 0.0f;
        // Canvas angles start at three o'clock and grow clockwise, so with no offset the arc runs
        // from 122 to 418 degrees and leaves a 64-degree gap centered straight down.
        final float startAngle = 90.0f + sweepOffset + 32.0f;
        // Each sweep converts a total into degrees of the 296-degree arc and is capped by 296 and
        // by the animated sweepAngle; progressSweep is not capped. For example, dailyTarget 2000
        // with previousTotal 500 and currentTotal 1000 gives 74 and 148 degrees. A dailyTarget of
        // 0 makes the scale factor infinite, so any positive total hits the cap.
        final float previousSweep = Math.min(296.0f, Math.min(296.0f / this.dailyTarget * this.previousTotal, this.sweepAngle));
        final float progressSweep = 296.0f / this.dailyTarget * this.progress;
        final float currentSweep = Math.min(296.0f, Math.min(296.0f / this.dailyTarget * this.currentTotal, this.sweepAngle));
        float accumulatedAngle = 0.0f;
        // round(296 / 3) is 99 steps, so tickAngle is about 2.99 degrees, and the loop draws 100
        // ticks with the last one on the arc end.
        final int numTicks = Math.round(296.0f / 3.0f);
        final float tickAngle = 296.0f / numTicks;
        boolean markTick = false;
        for (int t = 0; t <= numTicks; ++t) {
            // Mark the last tick and the first tick reaching each multiple of the progress sweep
            if (t == numTicks || (!markTick && Math.abs(accumulatedAngle % progressSweep) <= tickAngle)) {
                markTick = true;
            }
            else {
                markTick = false;
            }
            // The outer ring colors ticks up to the current sweep with the marker color, ticks up
            // to the previous sweep with the alternate marker color and ticks beyond both with the
            // track paint.
            if (this.dataReady && currentSweep > 0.0f && currentSweep >= accumulatedAngle) {
                canvas.drawLine((float)(this.outerBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * this.outerRadius), (float)(this.outerBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * this.outerRadius), (float)(this.outerBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * (this.outerRadius - this.strokeWidth)), (float)(this.outerBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * (this.outerRadius - this.strokeWidth)), this.markerPaint);
            }
            else if (this.dataReady && previousSweep > 0.0f && previousSweep >= accumulatedAngle) {
                canvas.drawLine((float)(this.outerBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * this.outerRadius), (float)(this.outerBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * this.outerRadius), (float)(this.outerBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * (this.outerRadius - this.strokeWidth)), (float)(this.outerBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * (this.outerRadius - this.strokeWidth)), this.markerPaintAlt);
            }
            else {
                canvas.drawLine((float)(this.outerBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * this.outerRadius), (float)(this.outerBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * this.outerRadius), (float)(this.outerBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * (this.outerRadius - this.strokeWidth)), (float)(this.outerBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * (this.outerRadius - this.strokeWidth)), this.trackPaint);
            }
            // Inside the previous sweep, marked ticks use the fill color and the others
            // progressPaintAlt. Beyond it, marked ticks use whitePaint and the others trackPaint.
            if (this.dataReady && this.showTargetWhileLoading) {
                if (previousSweep > 0.0f && previousSweep >= accumulatedAngle) {
                    canvas.drawLine((float)(this.tickBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * this.tickOuterRadius), (float)(this.tickBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * this.tickOuterRadius), (float)(this.tickBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * (this.tickOuterRadius - this.tickSize)), (float)(this.tickBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * (this.tickOuterRadius - this.tickSize)), markTick ? this.progressPaint : this.progressPaintAlt);
                }
                else {
                    canvas.drawLine((float)(this.tickBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * this.tickOuterRadius), (float)(this.tickBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * this.tickOuterRadius), (float)(this.tickBounds.centerX() + Math.cos(Math.toRadians(startAngle + accumulatedAngle)) * (this.tickOuterRadius - this.tickSize)), (float)(this.tickBounds.centerY() + Math.sin(Math.toRadians(startAngle + accumulatedAngle)) * (this.tickOuterRadius - this.tickSize)), markTick ? this.whitePaint : this.trackPaint);
                }
            }
            accumulatedAngle += tickAngle;
        }
        if (this.dataReady && this.showTargetWhileLoading) {
            this.drawHourHand(canvas, startAngle, previousSweep);
        }
    }

    /**
     * Builds a thin triangle whose tip lies at tickInnerRadius on the angle where the previous
     * sweep ends and whose base corners sit at hourHandRadius, two degrees to either side.
     * innerBounds and handBounds share one center, so all three points are measured from the same
     * point.
     */
    private void drawHourHand(final Canvas canvas, final float startAngle, final float previousSweep) {
        final float hourHandAngle = startAngle + previousSweep;
        final float x1 = (float)(this.innerBounds.centerX() + Math.cos(Math.toRadians(hourHandAngle)) * this.tickInnerRadius);
        final float y1 = (float)(this.innerBounds.centerY() + Math.sin(Math.toRadians(hourHandAngle)) * this.tickInnerRadius);
        final float x2 = (float)(this.handBounds.centerX() + Math.cos(Math.toRadians(hourHandAngle + 2.0f)) * this.hourHandRadius);
        final float y2 = (float)(this.handBounds.centerY() + Math.sin(Math.toRadians(hourHandAngle + 2.0f)) * this.hourHandRadius);
        final float x3 = (float)(this.handBounds.centerX() + Math.cos(Math.toRadians(hourHandAngle - 2.0f)) * this.hourHandRadius);
        final float y3 = (float)(this.handBounds.centerY() + Math.sin(Math.toRadians(hourHandAngle - 2.0f)) * this.hourHandRadius);
        // The path object is reused on every frame, so it is rewound first; otherwise each frame's
        // triangle would be appended to the previous ones.
        if (!this.trianglePath.isEmpty()) {
            this.trianglePath.rewind();
        }
        this.trianglePath.moveTo(x2, y2);
        this.trianglePath.lineTo(x1, y1);
        this.trianglePath.lineTo(x3, y3);
        this.trianglePath.lineTo(x2, y2);
        this.trianglePath.close();
        canvas.drawPath(this.trianglePath, this.waterPaint);
    }

    /**
     * Paint colors are refreshed from fillColor first, so even a call without animation redraws in
     * the new colors. Any running animation is then cancelled, which restores the full sweepAngle
     * cap; without animation, the chart is simply invalidated at that cap.
     */
    @Override
    public void startAnimation(final boolean animate) {
        this.waterPaint.setColor(this.fillColor);
        this.progressPaint.setColor(this.fillColor);
        this.progressPaintAlt.setColor(ColorUtils.getContrastColor(this.fillColor));
        this.cancelAnimations();
        if (!animate) {
            this.invalidate();
            return;
        }
        // When the target is shown, the end of the fill widens to the largest of the current,
        // previous and future totals. For example, dailyTarget 2000 with only currentTotal 1000
        // gives 148, so sweepAngle animates from 32 to 148 over 600 ms. The end value is capped at
        // 296, or 592 when over target, and an end below 32 makes the animation run downward.
        final float finalSweep = 296.0f / this.dailyTarget * (this.showTargetWhileLoading ? this.max(this.currentTotal, this.previousTotal, this.futureTotal) : this.currentTotal);
        (this.fillAnimator = ValueAnimator.ofFloat(32.0f, Math.min(this.overTarget ? 592.0f : 296.0f, finalSweep))).setDuration(600L);
        this.fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    // Each frame stores the new cap and invalidates, so onDraw redraws the sweeps
                    // up to it.
                    HydrationPieHydrillo.this.sweepAngle = (float)animatedValue;
                    HydrationPieHydrillo.this.invalidate();
                }
            }
        });
        this.fillAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator also calls onAnimationEnd after a cancel, so this runs both on
            // completion and when cancelAnimations stops the fill. Anti-aliasing is restored and
            // the listener, if still set, is notified.
            @Override
            public void onAnimationEnd(final Animator animation) {
                HydrationPieHydrillo.this.setEnableAntiAlias(true);
                HydrationPieHydrillo.this.invalidate();
                if (HydrationPieHydrillo.this.animationEndListener != null) {
                    HydrationPieHydrillo.this.animationEndListener.onAnimationEnd();
                }
            }
        });
        // Anti-aliasing stays off for the whole run and is switched back on by the end listener.
        this.setEnableAntiAlias(false);
        this.fillAnimator.start();
    }

    /**
     * The listener is cleared before cancelling, so the cancelled fill's end callback notifies no
     * one. Totals and over-target flags are zeroed and the drink list is emptied, but dailyTarget,
     * progress, colors and dataReady keep their values.
     */
    @Override
    public void reset() {
        this.animationEndListener = null;
        this.cancelAnimations();
        this.previousTotal = 0L;
        this.futureTotal = 0L;
        this.currentTotal = 0L;
        this.overTarget = false;
        this.doubleOverTarget = false;
        if (this.intakeList != null) {
            this.intakeList.clear();
        }
        this.invalidate();
    }

    /**
     * Performs the same listener-first cancel as reset, but leaves all data in place.
     */
    @Override
    public void stop() {
        this.animationEndListener = null;
        this.cancelAnimations();
    }

    @Override
    public void setDarkMode(final boolean enabled) {
    }

    /**
     * Cancels only animators that exist and are running. It then zeroes the rotation and sets
     * sweepAngle to 296, or 592 when overTarget, so onDraw caps at the full arc rather than at a
     * value from the middle of an animation.
     */
    private void cancelAnimations() {
        if (this.fillAnimator != null && this.fillAnimator.isRunning()) {
            this.fillAnimator.cancel();
        }
        if (this.secondaryAnimator != null && this.secondaryAnimator.isRunning()) {
            this.secondaryAnimator.cancel();
        }
        if (this.tertiaryAnimator != null && this.tertiaryAnimator.isRunning()) {
            this.tertiaryAnimator.cancel();
        }
        this.rotationOffset = 0.0f;
        this.sweepAngle = (this.overTarget ? 592.0f : 296.0f);
    }

    private void setEnableAntiAlias(final boolean enable) {
        this.trackPaint.setAntiAlias(enable);
        this.progressPaint.setAntiAlias(enable);
        this.progressPaintAlt.setAntiAlias(enable);
        this.markerPaint.setAntiAlias(enable);
        this.markerPaintAlt.setAntiAlias(enable);
        this.waterPaint.setAntiAlias(enable);
    }

    /**
     * Draws one filled disc inside a square bitmap sized by the measured diameter. A layout must
     * have happened first: with diameter still -1 the size is negative, and Bitmap.createBitmap
     * rejects it.
     */
    @Override
    public Bitmap createIconBitmap(final int size) {
        final Bitmap bitmap = Bitmap.createBitmap((int)this.diameter, (int)this.diameter, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(-15395044);
        paint.setStyle(Paint.Style.FILL);
        c.drawCircle(this.radius, this.radius, this.radius, paint);
        return bitmap;
    }

    /**
     * Renders the whole view through draw into a diameter-square ARGB_8888 bitmap, so pixels
     * nothing covers stay transparent; like createIconBitmap, it needs a prior layout.
     */
    @Override
    public Bitmap getBitmap() {
        final Bitmap bitmap = Bitmap.createBitmap((int)this.diameter, (int)this.diameter, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);
        this.draw(c);
        return bitmap;
    }
}
