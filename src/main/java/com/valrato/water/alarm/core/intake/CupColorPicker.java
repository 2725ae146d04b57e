/*
 * Tracks which cup color is chosen among child views whose tags hold color ints, and marks the
 * chosen child by making its icon visible. The constructor defaults the selection to the first
 * color from CupColors, except in the layout editor. onClick hides the previous child's icon,
 * shows the clicked child's icon and, only when the color really changes, passes the new color to
 * the registered listener, which must be a CupActivity. onMeasure only records the latest measured
 * size.
 */
package com.valrato.water.alarm.core.intake;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.intake.CupActivity;

import java.util.List;

import drinks.CupColors;

public class CupColorPicker extends LinearLayout implements View.OnClickListener {
    /**
     * Holds the selected color int, which is also the tag onClick uses to find the previously
     * selected child.
     */
    public int selectedColor;
    public ColorChangedListener colorChangedListener;

    /**
     * Both start at zero and change only when onMeasure sees a different size.
     */
    public int lastMeasuredWidth = 0;
    public int lastMeasuredHeight = 0;

    public final ColorStateList selectedTint = ColorStateList.valueOf(0xB3FFFFFF);
    public int lastSelectedIndex;
    /**
     * Field initializers run after the View super constructor returns, so getResources already
     * works here.
     */
    public final int outerSizePx = getResources().getDimensionPixelSize(R.dimen.cup_picker_size_outer_ring);
    public final int innerSizePx = getResources().getDimensionPixelSize(R.dimen.cup_picker_size_inner_ring);
    public final int marginPx = getResources().getDimensionPixelSize(R.dimen.cup_picker_margin);

    public interface ColorChangedListener {
        void onMoreColorsClicked(View view);
    }

    /**
     * Outside edit mode this calls get(0), so CupColors must return a non-empty list; in the
     * layout editor selectedColor stays 0.
     */
    public CupColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            List<Integer> cupColors = CupColors.getInstance().getCupColors(getContext());
            selectedColor = cupColors.get(0);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * The clicked view's tag must be an Integer color, because the cast unboxes it. The old color
     * is saved before it is overwritten so its view can still be found by tag. Clicking the
     * selected child again hides and reshows the same icon and skips the listener.
     */
    @Override
    public final void onClick(View v) {
        int oldColor = selectedColor;
        selectedColor = (int) v.getTag();

        View oldView = findViewWithTag(oldColor);
        if (oldView != null) {
            View oldIcon = oldView.findViewById(R.id.cup_picker_item_icon);
            oldIcon.setAlpha(0f);
        }

        View newIcon = v.findViewById(R.id.cup_picker_item_icon);
        newIcon.setAlpha(1.0f);

        // The listener is cast to CupActivity, so any other ColorChangedListener implementation
        // throws ClassCastException here.
        if (selectedColor != oldColor && colorChangedListener != null) {
            ((CupActivity) colorChangedListener).onCupColorSelected(selectedColor);
            ((CupActivity) colorChangedListener).refreshViews();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        if ((width != lastMeasuredWidth || height != lastMeasuredHeight)) {
            lastMeasuredWidth = width;
            lastMeasuredHeight = height;
        }
    }

    public void setOnColorChangedListener(ColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }
}
