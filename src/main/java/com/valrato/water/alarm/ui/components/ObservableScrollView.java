/*
 * A ScrollView that reports each scroll change to every registered listener as a change in x and
 * y.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {
    public interface OnScrollListener {
        void onScrolled(int dx, int dy);
    }

    /**
     * Listeners are added to this list directly and called in insertion order.
     */
    public ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : this.scrollListeners) {
            // Deltas are new minus old, so scrolling from 250 to 300 gives dy 50, and scrolling
            // back up gives a negative dy.
            listener.onScrolled(l - oldl, t - oldt);
        }
    }
}
