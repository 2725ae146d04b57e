// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Locale;

/** Turns values into label texts; by default a number with one decimal. */
public class ValueFormatter {

    /**
     * One decimal in the default locale; the library gives String.valueOf(value).
     */
    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
