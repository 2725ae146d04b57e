/*
 * A list divider decoration for LinearLayoutManager lists that behaves differently depending on
 * whether the theme supplies a listDivider drawable. With a drawable, it reserves the drawable's
 * thickness before every item except the first and paints the drawable there and optionally after
 * the last child, as a plain divider would. Without one, it reserves a 1px gap plus leftInset on
 * the leading side and paints nothing, so the items are only spaced apart. RTL layout direction
 * moves the inset to the right edge in vertical lists. Any layout manager other than
 * LinearLayoutManager makes both callbacks throw IllegalStateException.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"unused"})
public class DividerLeftSpacedItemDecoration
        extends RecyclerView.ItemDecoration {

    private Drawable divider;
    // Used only when there is no divider drawable, as padding on the leading edge of each item
    // after the first.
    private int      leftInset        = 0;
    private boolean skipFirstDivider   = false;
    private boolean drawLastDivider    = false;

    public DividerLeftSpacedItemDecoration(final Context context, final AttributeSet attrs) {
        final TypedArray arr = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.listDivider});
        divider = arr.getDrawable(0);
        arr.recycle();
    }
    @Override
    public void getItemOffsets(final Rect outRect, final View view,
                               final RecyclerView parent,
                               final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Layout position 0, or -1 for a view that is not laid out, gets no offset at all.
        if(parent.getChildLayoutPosition(view) < 1) {
            return;
        }
        if (divider == null) {
            if(getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                // Before API 17 the layout direction cannot be read, so the layout is always
                // treated as left-to-right.
                final boolean isRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                                view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                // Example: leftInset 16 in a left-to-right vertical list gives each item after the
                // first a 1px gap above and 16px on its left; in RTL the 16px goes on the right.
                outRect.top = 1;
                if(isRtl) {
                    outRect.right = leftInset;
                } else {
                    outRect.left = leftInset;
                }
            } else {
                // In horizontal lists the 1px gap goes on the left, and leftInset is applied as
                // top spacing.
                outRect.left = 1;
                outRect.top  = leftInset;
            }
        } else {
            if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                // With a drawable, leftInset is not applied; only the drawable's thickness is
                // reserved.
                outRect.top = divider.getIntrinsicHeight();
            } else {
                outRect.left = divider.getIntrinsicWidth();
            }
        }
    }
    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent,
                           final RecyclerView.State state) {
        int dividerLeft;
        int dividerRight;
        int dividerTop;
        int dividerBottom;
        final Drawable dividerDrawable = divider;
        final int orientation = getOrientation(parent);
        final int childCount = parent.getChildCount();
        final int size;
        // divider size, 1px when no divider drawable is set
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = dividerDrawable == null ? 1 : dividerDrawable.getIntrinsicHeight();
            dividerLeft = parent.getPaddingLeft();
            dividerRight = parent.getWidth() - parent.getPaddingRight();
            dividerTop = 0;
            dividerBottom = 0;
        } else {
            size = dividerDrawable == null ? 1 : dividerDrawable.getIntrinsicWidth();
            dividerLeft = 0;
            dividerRight = 0;
            dividerTop = parent.getPaddingTop();
            dividerBottom = parent.getHeight() - parent.getPaddingBottom();
        }
        // Without a drawable nothing is painted, so the 1px gaps reserved in getItemOffsets stay
        // empty.
        if (dividerDrawable == null) {
            return;
        }

        // The first child gets a divider only when skipFirstDivider is set
        int offset = (!skipFirstDivider ? 1 : 0);

        // Iterate and draw the dividers
        for (int i=offset; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) child.getLayoutParams());
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Example: child top 120, topMargin 0 and size 1 give divider bounds from 119 to
                // 120.
                dividerBottom = child.getTop() - params.topMargin;
                dividerTop = dividerBottom - size;
            } else { //horizontal
                dividerRight = child.getLeft() - params.leftMargin;
                dividerLeft = dividerRight - size;
            }
            // Bounds cover the full padded width or height; leftInset plays no part when a
            // drawable is present.
            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }

        // The trailing divider is placed after the last attached child, past its bottom or right
        // margin.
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
        // Both getItemOffsets and onDrawOver call this, so the same layout manager rule holds for
        // spacing and for drawing.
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
