package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * Simple extension of the {@link android.widget.TextView} which renders the height with the same value as the measured
 * width.
 */
public class SquareWidthTextView extends AppCompatCheckedTextView {

    public SquareWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWidthTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing the width spec for both dimensions makes the height follow the width's constraints,
     * which gives a square whenever the content fits.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
