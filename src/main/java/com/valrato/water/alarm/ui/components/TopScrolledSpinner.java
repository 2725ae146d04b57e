/*
 * A spinner that reports position 0 as its selection only while performClick runs. Code called
 * during the click, such as opening the dropdown, sees the first item as selected.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class TopScrolledSpinner extends AppCompatSpinner {
    public boolean selectionEnabled = true;

    public TopScrolledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSelectedItemPosition() {
        // Outside a click this returns the real selection.
        if(!this.selectionEnabled) {
            return 0;
        }
        return super.getSelectedItemPosition();
    }

    @Override
    public boolean performClick() {
        // The flag is cleared only for the length of the click and set back right after, so other
        // callers see the real position.
        this.selectionEnabled = false;
        boolean result = super.performClick();
        this.selectionEnabled = true;
        return result;
    }
}
