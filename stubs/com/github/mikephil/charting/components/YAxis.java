// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.components;

/**
 * A vertical axis, left or right. Fields keep the library's names and are public here (the app's
 * build had the setters inlined).
 */
public class YAxis extends AxisBase {

    /** The side a data set is plotted against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** Where the labels go. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public boolean mDrawZeroLine = false;
    public float mSpacePercentTop = 10f;
    public float mSpacePercentBottom = 10f;
    public YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    public final AxisDependency mAxisDependency;

    public YAxis(AxisDependency dependency) {
        mAxisDependency = dependency;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    /** Space above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    /** Space below the lowest value, in percent of the range. */
    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    /** The range from the data's range, with the space in percent at either end. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            // Equal ends also shift a custom minimum or maximum by 1 here, e.g. custom min 5
            // becomes 4; the library keeps custom ends.
            max = max + 1f;
            min = min - 1f;
            range = Math.abs(max - min);
        }
        if (!mCustomAxisMin) {
            min = min - range / 100f * mSpacePercentBottom;
        }
        if (!mCustomAxisMax) {
            max = max + range / 100f * mSpacePercentTop;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }
}
