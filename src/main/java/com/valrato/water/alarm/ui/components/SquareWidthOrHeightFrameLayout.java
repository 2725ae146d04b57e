package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Simple extension of the {@link android.widget.FrameLayout} which renders a square, based on the smallest result of
 * a measurement of either width or height.
 */
public class SquareWidthOrHeightFrameLayout extends FrameLayout {

    public SquareWidthOrHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWidthOrHeightFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes only the spec sizes and ignores the modes, then lets super measure the children at
     * that square size. With an unspecified height the spec size may be 0, which makes the
     * layout 0 by 0.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        final int size = Math.min(width, height);
        final int squareSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
