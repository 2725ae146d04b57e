// Stand-in for MPAndroidChart's CombinedData (com.github.mikephil.charting.data; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar and line data drawn in one chart, bars first. mLineData and mBarData are public here: the
 * app's build had setData inlined into a field write and notifyDataChanged().
 */
public class CombinedData extends BarLineScatterCandleBubbleData<IDataSet<? extends Entry>> {
    public LineData mLineData;
    public BarData mBarData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    /** The line and bar data present, bars first. */
    public List<BarLineScatterCandleBubbleData<? extends IDataSet<? extends Entry>>> getAllData() {
        // Bars come before lines here; the library's getAllData lists line data first, so data set
        // indices differ.
        List<BarLineScatterCandleBubbleData<? extends IDataSet<? extends Entry>>> all = new ArrayList<>();
        if (mBarData != null) {
            all.add(mBarData);
        }
        if (mLineData != null) {
            all.add(mLineData);
        }
        return all;
    }

    /** The bounds over the bar and line data; the data sets list holds both. */
    @Override
    public void calcMinMax() {
        if (mDataSets == null) {
            mDataSets = new ArrayList<>();
        }
        mDataSets.clear();
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (BarLineScatterCandleBubbleData<? extends IDataSet<? extends Entry>> data : getAllData()) {
            data.calcMinMax();
            mDataSets.addAll(data.getDataSets());
            if (data.getEntryCount() == 0) {
                continue;
            }
            mYMax = Math.max(mYMax, data.getYMax());
            mYMin = Math.min(mYMin, data.getYMin());
            mXMax = Math.max(mXMax, data.getXMax());
            mXMin = Math.min(mXMin, data.getXMin());
        }
    }
}
