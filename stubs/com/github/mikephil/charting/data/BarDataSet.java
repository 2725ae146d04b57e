// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bars, one per entry. The fields keep the library's names and are public here: the app's build
 * had this constructor inlined into field writes at its call.
 */
public class BarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> implements IBarDataSet {
    public int mStackSize = 1;
    public int mBarShadowColor = Color.rgb(215, 215, 215);
    public int mBarBorderColor = Color.BLACK;
    public int mHighLightAlpha = 120;
    public String[] mStackLabels = new String[]{"Stack"};

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
        mHighLightColor = Color.rgb(0, 0, 0);
    }

    public int getStackSize() {
        return mStackSize;
    }

    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }

    public void setBarBorderColor(int color) {
        mBarBorderColor = color;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    @Override
    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }
}
