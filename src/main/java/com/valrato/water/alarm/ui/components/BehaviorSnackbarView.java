/*
 * A CoordinatorLayout behavior that lifts its child above any Snackbar in the same parent. Only
 * Snackbar layouts count as dependencies, and on each move of one the child's translationY is set
 * to minus the visible part of the snackbar.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

@SuppressWarnings("unused")
public class BehaviorSnackbarView extends CoordinatorLayout.Behavior {

    public BehaviorSnackbarView(Context context, AttributeSet attrs) {
    }
    public boolean dependsOnSnackbar(CoordinatorLayout parent, LinearLayout view, View dependency) {
        if(dependency instanceof Snackbar.SnackbarLayout) {
            return true;
        }
        return false;
    }
    public boolean translateAboveSnackbar(CoordinatorLayout parent, LinearLayout view, View dependency) {
        // Example: a 60px snackbar halfway in at translationY 30 gives the child a translationY of
        // -30. The result is never positive.
        view.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent,  View child, View dependency) {
        // This behavior still casts its child to LinearLayout, so it can only be attached to
        // LinearLayout views.
        return dependsOnSnackbar(parent, (LinearLayout)child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return translateAboveSnackbar(parent, (LinearLayout)child, dependency);
    }
}
