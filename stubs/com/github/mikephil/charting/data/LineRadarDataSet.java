// Stand-in for MPAndroidChart's LineRadarDataSet (com.github.mikephil.charting.data; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/** Adds the line width. */
public abstract class LineRadarDataSet<T extends Entry> extends LineScatterCandleRadarDataSet<T> {
    public float mLineWidth = Utils.convertDpToPixel(2.5f);

    public LineRadarDataSet(List<T> entries, String label) {
        super(entries, label);
    }

    /** Line width in dp, kept within 0.2..10. */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
