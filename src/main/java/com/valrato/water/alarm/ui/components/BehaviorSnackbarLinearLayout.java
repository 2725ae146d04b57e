/*
 * A CoordinatorLayout behavior that keeps a LinearLayout child clear of a Snackbar.
 * layoutDependsOn accepts only Snackbar layouts as dependencies, and whenever one moves,
 * onDependentViewChanged shifts the child up by however much of the snackbar is showing.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

@SuppressWarnings("unused")
public class BehaviorSnackbarLinearLayout extends CoordinatorLayout.Behavior {

    public BehaviorSnackbarLinearLayout(Context context, AttributeSet attrs) {
    }
    public boolean dependsOnSnackbar(CoordinatorLayout parent, LinearLayout view, View dependency) {
        if(dependency instanceof Snackbar.SnackbarLayout) {
            return true;
        }
        return false;
    }
    public boolean translateAboveSnackbar(CoordinatorLayout parent, LinearLayout view, View dependency) {
        // Example: a 48px snackbar at translationY 0 lifts the child by 48; while it slides in at
        // translationY 20 the child is lifted by 28. The min with 0 keeps the child from being
        // pushed down.
        view.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent,  View child, View dependency) {
        // The child must be a LinearLayout, or this cast throws ClassCastException.
        return dependsOnSnackbar(parent, (LinearLayout)child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return translateAboveSnackbar(parent, (LinearLayout)child, dependency);
    }
}
