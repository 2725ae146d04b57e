package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.widget.Scroller;

/**
 * A pager's scroller whose scroll durations are scaled by a factor (2 scrolls half as fast).
 */
public class ScrollDurationHelper extends Scroller {

    private double scrollFactor = 1;

    public ScrollDurationHelper(Context context) {
        super(context);
    }

    public void setScrollFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration is scaled and truncated. For example, 250 ms with factor 2 becomes 500 ms,
        // and with factor 0.3 it becomes 75 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
