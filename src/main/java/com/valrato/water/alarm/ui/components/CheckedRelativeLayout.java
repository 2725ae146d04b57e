/*
 * A RelativeLayout that can be checked, exposes state_checked to its own drawables, and passes
 * setChecked on to each direct child that is also Checkable. This lets a whole row show a checked
 * look from one call.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

    public static final int[] checkedStateSet = new int[]{
            android.R.attr.state_checked
    };
    public boolean checked = false;

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.refreshDrawableState();
        // Only direct children are visited; nested Checkable views are reached only if their own
        // parent forwards the call.
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void toggle() {
        this.checked = !this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one slot for state_checked before it may be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            mergeDrawableStates(drawableState, CheckedRelativeLayout.checkedStateSet);
        }
        return drawableState;
    }
}
