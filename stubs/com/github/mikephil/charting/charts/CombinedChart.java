// Stand-in for MPAndroidChart's CombinedChart (com.github.mikephil.charting.charts; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Bars and lines in one chart: the bars first, then each line as straight segments (a segment in
 * the colour of the entry it starts at) with a circle on each entry. A transparent colour leaves
 * that bar, segment or circle out. As in the library, room for the bars at either end comes from
 * the x axis' space (setSpaceMin/setSpaceMax).
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    private Paint mBarPaint;
    private Paint mLinePaint;
    private Paint mCirclePaint;
    private Paint mHighlightPaint;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Only bar and line data are drawn here, bars before lines; the library's CombinedChart
        // also draws bubble, candle and scatter data, in the order set with setDrawOrder.
        BarData bars = mData.getBarData();
        if (bars != null) {
            for (IBarDataSet set : bars.getDataSets()) {
                drawBars(canvas, set, bars.getBarWidth());
            }
        }
        if (mData.getLineData() != null) {
            for (ILineDataSet set : mData.getLineData().getDataSets()) {
                drawLine(canvas, set);
            }
        }
    }

    private void drawBars(Canvas canvas, IBarDataSet set, float barWidth) {
        float base = pixelY(Math.max(0f, getAxis(set.getAxisDependency()).mAxisMinimum), set.getAxisDependency());
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            int color = set.getColor(i);
            if (e == null || Color.alpha(color) == 0) {
                continue;
            }
            mBarPaint.setColor(color);
            float left = pixelX(e.getX() - barWidth / 2f);
            float right = pixelX(e.getX() + barWidth / 2f);
            float top = pixelY(e.getY(), set.getAxisDependency());
            canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), mBarPaint);
        }
    }

    private void drawLine(Canvas canvas, ILineDataSet set) {
        mLinePaint.setStrokeWidth(set.getLineWidth());
        mLinePaint.setPathEffect(set.getDashPathEffect());
        for (int i = 0; i + 1 < set.getEntryCount(); i++) {
            Entry a = set.getEntryForIndex(i);
            Entry b = set.getEntryForIndex(i + 1);
            int color = set.getColor(i);
            if (a == null || b == null || Color.alpha(color) == 0) {
                continue;
            }
            mLinePaint.setColor(color);
            canvas.drawLine(pixelX(a.getX()), pixelY(a.getY(), set.getAxisDependency()),
                    pixelX(b.getX()), pixelY(b.getY(), set.getAxisDependency()), mLinePaint);
        }
        if (!set.isDrawCirclesEnabled()) {
            return;
        }
        // Each circle is drawn as a filled disc; the library also punches a hole in each circle
        // when the set's circle hole is enabled, which is its default.
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            int color = set.getCircleColor(i);
            if (e == null || Color.alpha(color) == 0) {
                continue;
            }
            mCirclePaint.setColor(color);
            canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY(), set.getAxisDependency()),
                    set.getCircleRadius(), mCirclePaint);
        }
    }

    /** The highlighted line value gets its indicator lines; a highlighted bar is drawn over. */
    @Override
    protected void drawHighlight(Canvas canvas) {
        Highlight high = mIndicesToHighlight;
        if (high == null) {
            return;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(high.getDataSetIndex());
        Entry e = set == null ? null : entryFor(high);
        if (e == null || !set.isHighlightEnabled()) {
            return;
        }
        float x = pixelX(e.getX());
        float y = pixelY(e.getY(), set.getAxisDependency());
        if (set instanceof ILineDataSet) {
            ILineDataSet line = (ILineDataSet) set;
            // The indicator stroke width is never set here, so the lines are hairlines; the
            // library sets it from the set's highlight line width.
            mHighlightPaint.setColor(line.getHighLightColor());
            mHighlightPaint.setPathEffect(line.getDashPathEffectHighlight());
            if (line.isVerticalHighlightIndicatorEnabled()) {
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mHighlightPaint);
            }
            if (line.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mHighlightPaint);
            }
        } else if (set instanceof IBarDataSet) {
            IBarDataSet bar = (IBarDataSet) set;
            float half = mData.getBarData() == null ? 0.425f : mData.getBarData().getBarWidth() / 2f;
            mBarPaint.setColor(bar.getHighLightColor());
            mBarPaint.setAlpha(bar.getHighLightAlpha());
            float base = pixelY(Math.max(0f, getAxis(set.getAxisDependency()).mAxisMinimum), set.getAxisDependency());
            canvas.drawRect(pixelX(e.getX() - half), Math.min(y, base), pixelX(e.getX() + half), Math.max(y, base), mBarPaint);
        }
    }
}
