package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Simple extension of the {@link android.widget.RelativeLayout} which renders a square, based on the smallest result of
 * a measurement of either width or height.
 */
public class SquareWidthOrHeightRelativeLayout extends RelativeLayout {

    public SquareWidthOrHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWidthOrHeightRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes only the spec sizes and ignores the modes, and measures the children against the
     * resulting square. Both sides become the smaller of width and height, for example 300 by
     * 500 gives 300 by 300.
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
