/*
 * A CoordinatorLayout behavior that sets the child's bottom margin to the measured height of a
 * sibling tagged "banner-ad-loaded", so the child ends above that banner instead of under it. It
 * treats no other view as a dependency.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BehaviorContainerHeightWhenAdView extends CoordinatorLayout.Behavior {
    public BehaviorContainerHeightWhenAdView(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getTag()=="banner-ad-loaded";
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if(dependency.getTag()=="banner-ad-loaded") {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // With a 60 px banner, the child gets a 60 px bottom margin; setLayoutParams then
            // requests a new layout.
            params.bottomMargin = dependency.getMeasuredHeight();
            child.setLayoutParams(params);
            return true;
        } else {
            // Reports no change, so CoordinatorLayout does not relayout the child for other views.
            return false;
        }
    }
}
