// Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting.listener; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told when a value is highlighted by a touch, or the highlight is cleared. */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
