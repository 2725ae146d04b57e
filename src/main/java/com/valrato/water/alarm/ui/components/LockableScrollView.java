package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * {@link ScrollView} which can be locked in terms of the user can scroll the view.
 */
public class LockableScrollView extends ScrollView
{
	private boolean scrollingEnabled = true;
    private OnScrollChangedListener scrollListener = null;
	
	/* (non-Javadoc)
	 * @see android.widget.ScrollView#ScrollView(android.content.Context, android.util.AttributeSet)
	 */
	public LockableScrollView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Whether the scrolling is enabled or disabled.
	 * @param enabled set to true, to enable scrolling, false to disable.
	 */
	public void setScrollingEnabled(final boolean enabled) {
		this.scrollingEnabled = enabled;
	}

	/* 
	 * @see android.widget.ScrollView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
        // Only ACTION_DOWN is blocked while scrolling is off; without the down event a scroll
        // gesture never starts, so later events reach the superclass harmlessly.
        switch (ev.getAction()) { 
	        case MotionEvent.ACTION_DOWN: 
	            // if we can scroll pass the event to the superclass
	            return scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled; 
	        default: 
	            return super.onTouchEvent(ev); 
        } 
	}
	
    /* 
     * @see android.widget.ScrollView#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Don't do anything with intercepted touch events if we are not enabled 
        return scrollingEnabled ? super.onInterceptTouchEvent(ev) : false; 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener is optional and is called after the superclass has updated its scroll
        // state.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Interface definition for a callback to be invoked when
     * the scroll X or Y positions of a view change.
     */
    public interface OnScrollChangedListener {

        /**
         * Called when the scroll position of a view changes.
         *
         * @param l    Current horizontal scroll origin.
         * @param t    Current vertical scroll origin.
         * @param oldl Previous horizontal scroll origin.
         * @param oldt Previous vertical scroll origin.
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
