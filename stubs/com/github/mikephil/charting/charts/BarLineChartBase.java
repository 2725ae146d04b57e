// Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * A chart with an x axis and a left and right y axis: works out the content area and the axes'
 * ranges, draws grid, axis lines and labels, then the data (subclasses), the highlight and the
 * marker. A tap highlights the nearest value. Zooming and dragging are not done by the stand-in;
 * their flags are kept.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IDataSet<? extends Entry>>>
        extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    protected boolean mClipValuesToContent = false;
    /**
     * In MPAndroidChart these flags drive dragging, scaling, pinch zoom, double-tap zoom and
     * highlighting while dragging; here they are only stored, and onTouchEvent reads none of them.
     */
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    /** The area the data is drawn in. */
    protected final RectF mContentRect = new RectF();
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;
    protected Paint mLabelPaint;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mGridPaint = new Paint();
        mAxisLinePaint = new Paint();
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridBackgroundPaint = new Paint();
        mBorderPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setClipValuesToContent(boolean enabled) {
        mClipValuesToContent = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    @Override
    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    /** The axes' ranges from the data. */
    protected void calcMinMax() {
        if (mData == null) {
            return;
        }
        float xMin = mData.getXMin();
        float xMax = mData.getXMax();
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 0f;
        }
        mXAxis.calculate(xMin, xMax);
        float[] left = yRange(YAxis.AxisDependency.LEFT);
        mAxisLeft.calculate(left[0], left[1]);
        float[] right = yRange(YAxis.AxisDependency.RIGHT);
        mAxisRight.calculate(right[0], right[1]);
    }

    /** The y range of the data sets plotted against one axis. */
    private float[] yRange(YAxis.AxisDependency dependency) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != dependency || set.getEntryCount() == 0) {
                continue;
            }
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        if (min > max) {
            min = 0f;
            max = 0f;
        }
        return new float[]{min, max};
    }

    /** The pixel x of a value. */
    public float pixelX(float x) {
        float range = mXAxis.mAxisRange == 0f ? 1f : mXAxis.mAxisRange;
        return mContentRect.left + (x - mXAxis.mAxisMinimum) / range * mContentRect.width();
    }

    /** The pixel y of a value on an axis. */
    public float pixelY(float y, YAxis.AxisDependency dependency) {
        YAxis axis = getAxis(dependency);
        float range = axis.mAxisRange == 0f ? 1f : axis.mAxisRange;
        return mContentRect.bottom - (y - axis.mAxisMinimum) / range * mContentRect.height();
    }

    /** The value at a pixel x. */
    public float valueX(float px) {
        if (mContentRect.width() <= 0f) {
            return mXAxis.mAxisMinimum;
        }
        return mXAxis.mAxisMinimum + (px - mContentRect.left) / mContentRect.width() * mXAxis.mAxisRange;
    }

    /** The values at which an axis has labels. */
    protected float[] labelValues(AxisBase axis) {
        int count = axis.getLabelCount();
        float min = axis.mAxisMinimum;
        float max = axis.mAxisMaximum;
        if (axis.mForceLabels) {
            float[] values = new float[count];
            float step = (max - min) / (count - 1);
            for (int i = 0; i < count; i++) {
                values[i] = min + i * step;
            }
            return values;
        }
        // For labels that are not forced, MPAndroidChart divides the range by the label count, not
        // by count minus one. It also keeps the step's leading digit up to 5 and goes to ten times
        // the power only above that. So a raw step of 3 stays 3 there but becomes 5 here.
        double raw = Math.abs(max - min) / (count - 1);
        if (raw <= 0d) {
            return new float[]{min};
        }
        if (axis.mGranularityEnabled && raw < axis.mGranularity) {
            raw = axis.mGranularity;
        }
        // a "nice" step: 1, 2, 5 or 10 times a power of ten
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double step = (normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10) * magnitude;
        double first = Math.ceil(min / step) * step;
        int n = 0;
        for (double v = first; v <= max + step * 1e-6; v += step) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    /** The content area: the view minus room for the labels. */
    protected void calculateOffsets() {
        // Each side starts at a fixed 8 dp, and no legend is given room. MPAndroidChart starts
        // from its minimum offset, 15 dp by default, and adds the legend's offsets.
        float left = Utils.convertDpToPixel(8f);
        float right = Utils.convertDpToPixel(8f);
        float top = Utils.convertDpToPixel(8f);
        float bottom = Utils.convertDpToPixel(8f);
        if (mAxisLeft.isEnabled() && mAxisLeft.mDrawLabels
                && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += widestLabel(mAxisLeft) + mAxisLeft.mXOffset * 2;
        }
        if (mAxisRight.isEnabled() && mAxisRight.mDrawLabels
                && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right += widestLabel(mAxisRight) + mAxisRight.mXOffset * 2;
        }
        if (mXAxis.isEnabled() && mXAxis.mDrawLabels) {
            float height = mXAxis.mTextSize + mXAxis.mYOffset * 2;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                top += height;
            }
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += height;
            }
        }
        mContentRect.set(left, top, Math.max(left, getWidth() - right), Math.max(top, getHeight() - bottom));
    }

    private float widestLabel(YAxis axis) {
        applyLabelPaint(axis);
        float widest = 0f;
        for (float v : labelValues(axis)) {
            widest = Math.max(widest, mLabelPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        }
        return widest;
    }

    private void applyLabelPaint(ComponentBase component) {
        mLabelPaint.setTypeface(component.getTypeface());
        mLabelPaint.setTextSize(component.getTextSize());
        mLabelPaint.setColor(component.getTextColor());
    }

    @Override
    protected void drawChart(Canvas canvas) {
        // Ranges and offsets are worked out again on every draw, and no legend is drawn.
        // MPAndroidChart draws its legend, and redoes the ranges on draw only when auto scaling of
        // min and max is on.
        calcMinMax();
        calculateOffsets();
        if (mDrawGridBackground) {
            canvas.drawRect(mContentRect, mGridBackgroundPaint);
        }
        drawYAxis(canvas, mAxisLeft);
        drawYAxis(canvas, mAxisRight);
        drawXAxis(canvas);
        int saveId = canvas.save();
        if (mClipValuesToContent) {
            canvas.clipRect(mContentRect);
        }
        drawData(canvas);
        drawHighlight(canvas);
        canvas.restoreToCount(saveId);
        if (mDrawBorders) {
            canvas.drawRect(mContentRect, mBorderPaint);
        }
        if (mDescription.isEnabled() && mDescription.getText() != null) {
            applyLabelPaint(mDescription);
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - mDescription.mXOffset,
                    getHeight() - mDescription.mYOffset, mLabelPaint);
        }
        drawMarker(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float[] values = labelValues(mXAxis);
        mGridPaint.setColor(mXAxis.mGridColor);
        if (mXAxis.mDrawGridLines) {
            for (float v : values) {
                float x = pixelX(v);
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mGridPaint);
            }
        }
        boolean bottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float lineY = bottom ? mContentRect.bottom : mContentRect.top;
        if (mXAxis.mDrawAxisLine) {
            mAxisLinePaint.setColor(mXAxis.mAxisLineColor);
            canvas.drawLine(mContentRect.left, lineY, mContentRect.right, lineY, mAxisLinePaint);
        }
        if (mXAxis.mDrawLabels) {
            applyLabelPaint(mXAxis);
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            float textY = bottom ? lineY + mXAxis.mYOffset + mXAxis.mTextSize : lineY - mXAxis.mYOffset;
            for (float v : values) {
                canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(v, mXAxis), pixelX(v), textY, mLabelPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] values = labelValues(axis);
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        if (axis.mDrawGridLines) {
            mGridPaint.setColor(axis.mGridColor);
            for (float v : values) {
                float y = pixelY(v, axis.getAxisDependency());
                canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mGridPaint);
            }
        }
        float lineX = left ? mContentRect.left : mContentRect.right;
        if (axis.mDrawAxisLine) {
            mAxisLinePaint.setColor(axis.mAxisLineColor);
            canvas.drawLine(lineX, mContentRect.top, lineX, mContentRect.bottom, mAxisLinePaint);
        }
        if (axis.mDrawLabels) {
            applyLabelPaint(axis);
            boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            mLabelPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float textX = left == outside ? lineX - axis.mXOffset : lineX + axis.mXOffset;
            for (float v : values) {
                float y = pixelY(v, axis.getAxisDependency()) + axis.mTextSize / 2.5f;
                canvas.drawText(axis.getValueFormatter().getAxisLabel(v, axis), textX, y, mLabelPaint);
            }
        }
    }

    /** Draws the data sets; subclasses. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the highlight indicator; subclasses that have one. */
    protected void drawHighlight(Canvas canvas) {
    }

    private void drawMarker(Canvas canvas) {
        if (mMarker == null || !mDrawMarkers || mIndicesToHighlight == null) {
            return;
        }
        Entry e = entryFor(mIndicesToHighlight);
        if (e == null) {
            return;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(mIndicesToHighlight.getDataSetIndex());
        float x = pixelX(e.getX());
        float y = pixelY(e.getY(), set.getAxisDependency());
        mIndicesToHighlight.setDraw(x, y);
        mMarker.refreshContent(e, mIndicesToHighlight);
        mMarker.draw(canvas, x, y);
    }

    /**
     * A tap highlights the value nearest to it among the data sets that allow highlighting; a tap
     * on the highlighted value, or beside all values, clears it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP || !mHighlightPerTapEnabled) {
            return true;
        }
        Highlight high = nearest(event.getX(), event.getY());
        if (high == null || high.equalTo(mIndicesToHighlight)) {
            highlightValue(null, true);
        } else {
            highlightValue(high, true);
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The highlightable value whose x is nearest to the pixel, then whose y is nearest. */
    protected Highlight nearest(float px, float py) {
        // Nearness here is measured in x value units and capped at half a unit. MPAndroidChart's
        // highlighter measures in pixels against the chart's maximum highlight distance.
        float x = valueX(px);
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(e.getX() - x);
                float dy = Math.abs(pixelY(e.getY(), set.getAxisDependency()) - py);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        // beyond half a unit of x from every value nothing is hit
        return bestDx <= 0.5f ? best : null;
    }
}
