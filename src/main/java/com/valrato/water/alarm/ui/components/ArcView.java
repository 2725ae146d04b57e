/*
 * Draws the upper part of an oversized ellipse as a stroked outline, using the color and stroke
 * width read from the ArcView styled attributes. The constructor builds the paint and fixes the
 * oval's left and top edges. onMeasure then sets the right and bottom edges from the measured
 * size, so onDraw depends on a measure pass having run first.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valrato.water.alarm.R;

public class ArcView extends View {
    public int color = Color.WHITE;
    public int strokeWidth = 0;
    public Paint arcPaint;
    public RectF arcBounds = null;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcView, 0, 0);
        // index 0: arc color, index 1: stroke width
        color = a.getColor(0, Color.WHITE);
        strokeWidth = a.getDimensionPixelSize(1, 0);
        a.recycle();
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(color);
        arcBounds = new RectF();
        arcBounds.left = 0;
        // The top edge sits one stroke width down, so the stroke, which is centered on the oval
        // edge, is not cut off at the top of the view.
        arcBounds.top = strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles run clockwise from three o'clock, so starting at 180 and sweeping 180 traces the
        // top half from left through top to right; useCenter false draws no lines to the center.
        canvas.drawArc(arcBounds, 180, 180, false, arcPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The oval is three view heights tall, so only its shallow top shows. For example, height
        // 100 and stroke 10 give bottom 310 and a vertical center at 160, below the view.
        arcBounds.bottom = strokeWidth + getMeasuredHeight() * 3;
        arcBounds.right = getMeasuredWidth();
    }
}
