/*
 * A floating action button behavior that moves the button up by the height of a banner view tagged
 * "banner-ad-loaded" once that view is laid out. For any other dependency it defers to the stock
 * FAB behavior, and it never supplies an inset dodge rect.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class BehaviorCompatPaddingFab extends FloatingActionButton.Behavior {
    public BehaviorCompatPaddingFab(){super();}
    public BehaviorCompatPaddingFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean getInsetDodgeRect(CoordinatorLayout parent, FloatingActionButton child, Rect rect) {
        // Returning false leaves the rect unused, so sibling views that dodge inset edges are not
        // pushed away by this button.
        return false;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // CoordinatorLayout calls onDependentViewChanged only for views that pass this test.
        return dependency.getTag()=="banner-ad-loaded";
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if(dependency.getTag()=="banner-ad-loaded") {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // The margin equals the banner's measured height, so a 50 px banner gives a 50 px
            // bottom margin and the button sits just above it.
            params.bottomMargin = dependency.getMeasuredHeight();
            child.setLayoutParams(params);
            return true;
        } else {
            // The stock behavior's result is discarded, and this branch reports that the child was
            // not changed.
            super.onDependentViewChanged(parent, child, dependency);
            return false;
        }
    }
}
