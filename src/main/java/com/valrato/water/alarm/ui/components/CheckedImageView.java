/*
 * An image view that can be checked and that tints its drawable by multiplying it with one color
 * when checked and another when not. setChecked refreshes the drawable state. That adds
 * state_checked through onCreateDrawableState and runs drawableStateChanged, which applies the
 * tint for the current flag. A tint value of -1 means no filter for that state.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class CheckedImageView extends AppCompatImageView implements Checkable {
    /**
     * Merged into the drawable state while checked, so selectors can react to state_checked.
     */
    public static final int[] checkedStateSet = new int[]{
            android.R.attr.state_checked
    };
    public boolean checked = false;
    public int checkedTintColor = Color.WHITE;
    public int defaultTintColor = Color.WHITE;

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * refreshDrawableState rebuilds the state and calls drawableStateChanged, which reapplies the
     * tint.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        this.refreshDrawableState();
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void toggle() {
        this.checked = !this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            mergeDrawableStates(drawableState, CheckedImageView.checkedStateSet);
        }
        return drawableState;
    }

    /**
     * Stores the color only; it is applied on the next drawable state change.
     */
    public void setCheckedTintColor(@ColorInt int color) {
        this.checkedTintColor = color;
    }

    /**
     * Resolves a color resource into the ARGB value the tint uses.
     */
    public void setCheckedTint(@ColorRes int id) {
        this.setCheckedTintColor(ContextCompat.getColor(getContext(), id));
    }

    public void setDefaultTintColor(@ColorInt int color) {
        this.defaultTintColor = color;
    }

    public void setDefaultTint(@ColorRes int id) {
        this.setDefaultTintColor(ContextCompat.getColor(getContext(), id));
    }

    @Override
    public void drawableStateChanged() {
    // Only when both tints are -1 does the view keep the plain behavior with no filter work. The
    // fields start as white, not -1.
    if(this.checkedTintColor==-1&&this.defaultTintColor==-1){
        //通常実行
        super.drawableStateChanged();
    } else {
        if (this.checked) {
            if (this.checkedTintColor != -1) {
                // MULTIPLY scales each channel by the tint, so white leaves the image unchanged.
                // This branch expects a drawable to be set.
                this.getDrawable().setColorFilter(this.checkedTintColor, PorterDuff.Mode.MULTIPLY);
            } else {
                this.getDrawable().clearColorFilter();
            }
        } else {
            if (this.defaultTintColor != -1) {
                this.getDrawable().setColorFilter(this.defaultTintColor, PorterDuff.Mode.MULTIPLY);
            } else {
                this.getDrawable().clearColorFilter();
            }
        }
        super.drawableStateChanged();
    }
    }
}
