/*
 * A LinearLayout that carries a checked flag. It reports the flag as state_checked to drawable
 * selectors and passes every setChecked call on to its direct children that are Checkable, so a
 * whole row can show a checked look.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

@SuppressWarnings("unused")
public class CheckedLinearLayout extends LinearLayout implements Checkable {

    /**
     * This single-state array is merged into the drawable state while the view is checked.
     */
    private final static int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private boolean checked = false;

    public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean _checked) {
        checked = _checked;
        // This makes the view rebuild its drawable state through onCreateDrawableState, so a
        // selector background picks up the change.
        refreshDrawableState();
        final int count = getChildCount();
        // Only direct children are reached; Checkable views nested deeper are left unchanged.
        for (int i=0; i<count; i++) {
            final View view = getChildAt(i);
            if (view instanceof Checkable) {
                ((Checkable)view).setChecked(_checked);
            }
        }
    }

    @Override
    public void toggle() {
        checked = !checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The +1 reserves a slot for state_checked; mergeDrawableStates writes into that reserved
        // space.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
