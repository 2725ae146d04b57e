/*
 * A CoordinatorLayout behavior that slides a view upward along with a Snackbar, so the Snackbar
 * never covers it.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class BehaviorSnackbarTextView extends CoordinatorLayout.Behavior {
    public BehaviorSnackbarTextView(Context context, AttributeSet attrs) {
        super();
    }
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return (dependency instanceof Snackbar.SnackbarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Snackbar height 120 at translationY 0 gives min(0, -120) = -120, lifting the child 120
        // px. While the Snackbar is still below its rest position, the value shrinks toward 0. The
        // cap at 0 means the child is never pushed downward.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
