/*
 * A FrameLayout that measures itself and its children with the width spec on both axes.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareWidthFrameLayout extends FrameLayout {
    public SquareWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height follow the width, for example
        // 200 wide and 200 tall under an exact spec.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
