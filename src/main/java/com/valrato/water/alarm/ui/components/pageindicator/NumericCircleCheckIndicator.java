package com.valrato.water.alarm.ui.components.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

/**
 * Step indicator for a ViewPager2: one numbered circle per page, checked steps filled, the current
 * page drawn with a thicker ring.
 */
public class NumericCircleCheckIndicator extends View {
    /** The pager followed; null until setViewPager. */
    public ViewPager2 viewPager;
    /** Registered on viewPager by setViewPager; the owner unregisters it. */
    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Only page selection is followed, so the thick ring jumps to a page instead of
            // sliding with the scroll.
            currentPage = position;
            invalidate();
        }
    };

    public int pageCount = 0;
    public int currentPage = 0;
    /** Indexes of the checked steps, in the order they were checked; no duplicates. */
    public final ArrayList<Integer> checkedItems = new ArrayList<>();

    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public NumericCircleCheckIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        circlePaint.setColor(0xFF2196F3);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Follows the pager's selected page; pageCount circles are drawn whatever the adapter's
     * current item count.
     */
    public void setViewPager(ViewPager2 pager, int pageCount) {
        // The callback is removed from the old pager so only one pager drives this view.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        viewPager = pager;
        this.pageCount = pageCount;
        // Without a pager the first step is shown as current.
        currentPage = pager == null ? 0 : pager.getCurrentItem();
        if (pager != null) {
            pager.registerOnPageChangeCallback(pageChangeCallback);
        }
        invalidate();
    }

    public void addCheckedItem(int index) {
        // The contains check keeps checkedItems free of duplicates.
        if (!checkedItems.contains(index)) {
            checkedItems.add(index);
            invalidate();
        }
    }

    public void removeCheckedItem(int index) {
        // Integer.valueOf makes this remove(Object), removing the step with that number rather
        // than the element at that index.
        if (checkedItems.remove(Integer.valueOf(index))) {
            invalidate();
        }
    }

    /** A copy, so callers may sort or keep it. */
    public ArrayList<Integer> getCheckedItems() {
        return new ArrayList<>(checkedItems);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before a page count is set; this also avoids dividing by zero below.
        if (pageCount <= 0) {
            return;
        }
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A 2 dp margin keeps the ring inside the view, with at least 1 px. For example, a 48 px
        // inner height at density 2 gives 24 - 4 = 20.
        float radius = Math.max(1f, height / 2f - 2f * density);
        // Circles are spread evenly, each centred in its equal share of the width.
        float slot = width / pageCount;
        float cy = getPaddingTop() + height / 2f;
        textPaint.setTextSize(radius);
        for (int i = 0; i < pageCount; i++) {
            // For example, 300 px over 3 pages gives slots of 100 and centres at 50, 150 and 250,
            // after the left padding.
            float cx = getPaddingLeft() + slot * i + slot / 2f;
            boolean checked = checkedItems.contains(i);
            circlePaint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
            circlePaint.setStrokeWidth((i == currentPage ? 2f : 1f) * density);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            // White numbers on a filled circle, and numbers in the ring's colour on an empty one.
            textPaint.setColor(checked ? 0xFFFFFFFF : circlePaint.getColor());
            // ascent is negative, so this puts the text's middle on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            // Steps are numbered from 1.
            canvas.drawText(String.valueOf(i + 1), cx, baseline, textPaint);
        }
    }
}
