/*
 * A checkable text view that always measures as a square whose side is the width it is offered.
 * The checked flag drives state_checked in its drawable state.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareWidthCheckedTextView extends AppCompatTextView implements Checkable {
    public static final int[] checkedStateSet = new int[]{
            android.R.attr.state_checked
    };
    public boolean checked = false;

    public SquareWidthCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.refreshDrawableState();
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void toggle() {
        // Going through setChecked refreshes the drawable state, so the checked look updates at
        // once.
        this.setChecked(!this.isChecked());
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one slot for state_checked before it may be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            mergeDrawableStates(drawableState, SquareWidthCheckedTextView.checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever its mode, and the text is not measured, so the content
        // never changes the size: an offered width of 120 gives 120 by 120.
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(w, w);
    }
}
