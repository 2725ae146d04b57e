package com.valrato.water.alarm.ui.components.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page indicator for a ViewPager2: an underline under the selected page's share of the width,
 * following the pager while it scrolls. Selecting a page here moves the pager.
 */
public class UnderlinePageIndicator extends View {

    /** The pager followed; null until setViewPager. */
    public ViewPager2 viewPager;
    /** The selected page; set before setViewPager to start on that page. */
    public int currentPage = 0;
    /**
     * Fraction from 0 to 1 scrolled from currentPage toward the next page.
     */
    public float positionOffset = 0f;
    /** The caller's fade setting (fading out when idle); the line is drawn without fading. */
    public boolean fades = true;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // position is the left page during a scroll, and the offset slides the line toward the
            // next one.
            currentPage = position;
            positionOffset = offset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            positionOffset = 0f;
            invalidate();
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Follows the pager, which is moved to currentPage. */
    public void setViewPager(ViewPager2 pager) {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        viewPager = pager;
        if (pager != null) {
            // The pager jumps without animation, and only when it is on another page.
            if (pager.getCurrentItem() != currentPage) {
                pager.setCurrentItem(currentPage, false);
            }
            // Registered after the jump, so the jump itself is not reported back here.
            pager.registerOnPageChangeCallback(pageChangeCallback);
        }
        invalidate();
    }

    public void setFades(boolean fades) {
        // Only stored; onDraw does not read it.
        this.fades = fades;
        invalidate();
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Selects the page, moving the pager with animation. */
    public void setCurrentItem(int item) {
        currentPage = item;
        positionOffset = 0f;
        if (viewPager != null) {
            // Animated. onPageScrolled then moves the line along with the pager.
            viewPager.setCurrentItem(item);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a pager or adapter nothing is drawn, which also avoids dividing by zero.
        int count = (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getItemCount();
        if (count == 0) return;
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        // For example, 300 px over 3 pages, on page 1 with offset 0.5, gives left = 150 after the
        // padding.
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }
}
