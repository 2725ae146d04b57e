/*
 * A ViewPager that can page vertically, lock scrolling and change how long scroll animations take.
 * In vertical mode (swipeOrientation 1, read from the styleable attribute or set through
 * setSwipeOrientation), each touch event has its X and Y swapped in proportion to the view size,
 * so the inherited horizontal paging logic follows vertical drags. VerticalPageTransformer then
 * cancels the horizontal slide and moves pages along Y. lockScroll makes both touch handlers and
 * both canScroll checks refuse everything. setScrollDurationFactor swaps the superclass's private
 * scroller for a ScrollDurationHelper through reflection.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import com.valrato.water.alarm.R;

@SuppressWarnings("deprecation")
public class ExtendedViewPager extends ViewPager {

    private ScrollDurationHelper scrollDurationHelper = null;
    // 0: horizontal, 1: vertical
    private int swipeOrientation                = 0;
    private boolean scrollLocked               = false;
    private VerticalTransformListener verticalListener  = null;
    private boolean lockScrollDownForLastItem  = false;
    /**
     * Holds the Y of the last ACTION_DOWN, used to tell an upward drag in
     * lockScrollDownForLastItem mode.
     */
    private float lastTouchY                    = Float.MAX_VALUE;

    /**
     * Without attributes the pager stays horizontal and no page transformer is installed.
     */
    public ExtendedViewPager(Context context) {
        super(context);
        swipeOrientation = 0;
        scrollLocked = false;
        lockScrollDownForLastItem = false;
    }
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
        readAttributes(context, attrs);
    }
    @Override
    public boolean canScrollHorizontally(int direction) {
        // The direction argument is ignored: while unlocked, any direction along the active axis
        // reports as scrollable.
        return !scrollLocked && swipeOrientation == 0;
    }
    @Override
    public boolean canScrollVertically(int direction) {
        return !scrollLocked && swipeOrientation == 1;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(scrollLocked) {
            return false;
        }
        try {
            // Any exception from the superclass while handling the event, remapped or not, is
            // swallowed and the event is reported as not handled.
            return (swipeOrientation == 1)
                            ? super.onTouchEvent(swapXY(event))
                            : super.onTouchEvent(event);
        } catch (Exception  e) {
            return false;
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(scrollLocked) {
            return false;
        }
        if (swipeOrientation != 1) {
            return super.onInterceptTouchEvent(event);
        } else {
            // swapXY changes the event in place, so the superclass decides on swapped coordinates.
            boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
            // swapping again restores the original coordinates
            swapXY(event);
            if(lockScrollDownForLastItem) {
                boolean scrollDown = false;
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchY = event.getY();
                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A smaller Y than at touch-down means the finger is moving up, which drags
                    // toward the next page.
                    if(event.getY() < lastTouchY) {
                        scrollDown = true;
                    }
                } else if(event.getAction() == MotionEvent.ACTION_UP) {

                }
                // Example: with 5 pages and current item 4, 4 + 1 >= 5, so an upward drag is not
                // intercepted and the children keep the gesture.
                if(intercepted && scrollDown && (getAdapter() != null)
                    && ((getCurrentItem() + 1) >= getAdapter().getCount())) {
                    return false;
                }
            }
            return intercepted;
        }
    }
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ExtendedViewPager);
        // Index 0 of the ExtendedViewPager styleable gives the orientation; it defaults to 0
        // (horizontal) when absent.
        swipeOrientation = arr.getInteger(0, 0);
        arr.recycle();
        applyOrientation();
    }
    private void applyOrientation() {
        // Only the vertical value does anything here; for 0 this leaves the current transformer
        // and over-scroll mode as they are.
        if (swipeOrientation == 1) {
            setPageTransformer(true, new VerticalPageTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Example: in a 1080x1920 view a touch at (540, 480) becomes (270, 960), so each
        // coordinate keeps its fraction along the other axis.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    public void lockScroll() {
        scrollLocked = true;
    }
    public void unlockScroll() {
        scrollLocked = false;
    }
    public void setVerticalTransformListener(VerticalTransformListener listener) { verticalListener = listener; }
    public void setLockScrollDownForLastItem(boolean enable) { lockScrollDownForLastItem = enable; }
    public void setScrollDurationFactor(double scrollFactor) {
        if (scrollDurationHelper == null) {
            // The helper takes the place of ViewPager's own (private) scroller, so that the
            // factor applies to the pager's scrolls.
            scrollDurationHelper = new ScrollDurationHelper(getContext());
            try {
                // The field is looked up by its name, "mScroller"; a lookup failure surfaces as
                // IllegalStateException. The helper is installed once, and later calls only change
                // its factor.
                Field scroller = ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                scroller.set(this, scrollDurationHelper);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        scrollDurationHelper.setScrollFactor(scrollFactor);
    }
    public void setSwipeOrientation(int swipeOrientation) {
        // Only 0 (horizontal) and 1 (vertical) are accepted; any other value throws before any
        // state changes.
        if (swipeOrientation != 0 && swipeOrientation != 1) {
            throw new IllegalStateException("Swipe Orientation can be either "
                    + "CustomViewPager.HORIZONTAL or CustomViewPager.VERTICAL");
        }
        this.swipeOrientation = swipeOrientation;
        applyOrientation();
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // position is -1 for a page one full page to one side, 0 when centred and 1 one full
            // page to the other side; pages outside that range are hidden.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                // Example: at position 0.5 in a 1080x1920 page, translationX -540 cancels the
                // pager's half-page horizontal shift and translationY 960 moves the page down half
                // a page instead.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else {
                view.setAlpha(0);
            }
            if (verticalListener != null) {
                // The listener hears about every page on every transform, including hidden pages
                // with a position outside -1 to 1.
                verticalListener.onVerticalTransform(view, position);
            }
        }
    }
    @SuppressWarnings("unused")
    public interface VerticalTransformListener {
        void onVerticalTransform(View view, float position);
    }
}
