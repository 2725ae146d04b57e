/*
 * A plain View with a checked flag that it exposes as state_checked. A selector set as its
 * background or foreground can then draw checked and unchecked looks; setChecked refreshes the
 * drawable state so the change shows.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class CheckedView extends View implements Checkable {

    public CheckedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    public CheckedView(Context context) {
        super(context);
    }

    private final static int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private boolean checked = false;

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking the superclass for one extra slot leaves room to merge state_checked in below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    @Override
    public void setChecked(boolean _checked) {
        checked = _checked;
        // This triggers onCreateDrawableState, which adds state_checked only while the flag is
        // true.
        refreshDrawableState();
    }
    @Override
    public boolean isChecked() {
        return checked;
    }
    @Override
    public void toggle() {
        checked = !checked;
    }
}
