/*
 * A RecyclerView decoration that draws the theme's list divider drawable between the items of a
 * LinearLayoutManager list. getItemOffsets reserves the divider's thickness before every item
 * except the first: above it in vertical lists, left of it in horizontal ones. onDrawOver paints
 * the drawable after the items are drawn, just ahead of each visible child from the second one on,
 * and can also paint one after the last child. The drawable is android:listDivider resolved
 * against the given attributes. When it is missing, nothing is reserved or drawn. Any other layout
 * manager makes both callbacks throw IllegalStateException.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"unused"})
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    // Null when the theme defines no listDivider; each callback checks for that first.
    private Drawable divider;
    private boolean skipFirstDivider   = false;
    private boolean drawLastDivider    = false;
    private boolean showEdgeDividers   = false;
    // Moves only the left edge of the dividers drawn between items; the last-item divider ignores
    // it.
    private int     dividerInset       = 0;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        final TypedArray arr = context.obtainStyledAttributes(attrs,
                                        new int[]{android.R.attr.listDivider});
        divider = arr.getDrawable(0);
        arr.recycle();
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // Skips position 0 as well as a view whose adapter position is unknown (-1).
        if (parent.getChildPosition(view) < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Example: a 2px-high divider leaves a 2px gap above every item from position 1
            // onward.
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft;
        int dividerRight;
        int dividerTop;
        int dividerBottom;

        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        // Initialize variables needed for horizontal or vertical lines
        // (step 1 of 2)
        final int orientation = getOrientation(parent);
        final int childCount = parent.getChildCount();
        final int size;

        if (orientation == LinearLayoutManager.VERTICAL) {
            // In a vertical list each divider spans the padded width; its top and bottom are
            // filled in for each child in the loop.
            size = divider.getIntrinsicHeight();
            dividerLeft = parent.getPaddingLeft();
            dividerRight = parent.getWidth() - parent.getPaddingRight();
            dividerTop = 0;
            dividerBottom = 0;
        } else {
            size = divider.getIntrinsicWidth();
            dividerLeft = 0;
            dividerRight = 0;
            dividerTop = parent.getPaddingTop();
            dividerBottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // The first child gets a divider only when skipFirstDivider is set
        int offset = (!skipFirstDivider ? 1 :  0);

        // Iterate and draw the dividers (step 2 of 2)
        for (int i=offset; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) child.getLayoutParams());
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Example: child top 300, topMargin 8 and size 2 give a divider from 290 to 292,
                // right above the child's margin.
                dividerBottom = child.getTop() - params.topMargin;
                dividerTop = dividerBottom - size;
            } else { //horizontal
                dividerRight = child.getLeft() - params.leftMargin;
                dividerLeft = dividerRight - size;
            }
            divider.setBounds(dividerLeft + dividerInset, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }

        // This divider sits after the final attached child, outside the gaps reserved in
        // getItemOffsets; childCount > 0 keeps an empty list from indexing -1.
        if (drawLastDivider && childCount > 0 ) {
            View child = parent.getChildAt(childCount-1);
            RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) child.getLayoutParams());
            if (orientation == LinearLayoutManager.VERTICAL) {
                dividerTop = child.getBottom() + params.bottomMargin;
                dividerBottom = dividerTop + size;
            } else { // horizontal
                dividerLeft = child.getRight() + params.rightMargin;
                dividerRight = dividerLeft + size;
            }
            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }
    }
    private int getOrientation(RecyclerView parent) {
        // Both callbacks rely on this, so a grid or custom layout manager fails as soon as the
        // list lays out or draws.
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
            return layoutManager.getOrientation();
        }
        else {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used get a LinearLayoutManager.");
        }
    }
}
