// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.data;

/** One bar: its x and height; stacked bars are not kept by the stand-in. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
