/*
 * Draws bar charts onto a Canvas. f() has to run before the draw methods, since it allocates the
 * per-set point buffers that b and e index by set position. For each visible set, b draws optional
 * full-height shadows and fills its buffer with four floats per entry (left, top, right, bottom in
 * value space). It then maps that array through the transformer and draws the rectangles that pass
 * the viewport checks. e places value labels from the same buffer, and d draws highlight
 * rectangles and writes their mapped position into each highlight.
 */
package K3;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public class b_2 extends c_2 {
    /** the buffer objects used for rendering */
    public B3.a_2[] i;
    /**
     * h is reused for each highlight rectangle and l for each shadow rectangle, so no RectF is
     * allocated per entry while drawing.
     */
    public final RectF h = new RectF();
    public final RectF l = new RectF();
    public final C3.a_2 g;
    public final Paint j;
    public final Paint k;

    public b_2(H3.a_2 barChart, A3.a_2 animator, L3.g_2 viewPortHandler) {
        super(animator, viewPortHandler);

        this.g = (C3.a_2) barChart;

        // The highlight paint d stays black at alpha 120 only until d(...) recolors it for each
        // highlight.
        d = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint.Style style = Paint.Style.FILL;
        d.setStyle(style);
        d.setColor(Color.rgb(0, 0, 0));
        // set alpha after color
        d.setAlpha(120);

        // j fills shadows; k is a stroke paint whose color and width b sets again for every set.
        j = new Paint(Paint.ANTI_ALIAS_FLAG);
        j.setStyle(style);
        k = new Paint(Paint.ANTI_ALIAS_FLAG);
        k.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void f() {

        E3.i_2 barData = ((H3.a_2) g).getBarData();
        this.i = new B3.a_2[barData.d()];

        for (int index = 0; index < this.i.length; index++) {
            I3.a_2 set = (I3.a_2) barData.c(index);
            B3.a_2[] buffers = this.i;
            // Four floats per entry that the draw loop visits (set.R() entries), times set.p()
            // when set.N() is true; 10 entries give 40 floats when set.N() is false.
            int size = set.R() * 4 * (set.N() ? set.p() : 1);
            barData.d();
            boolean stacked = set.N();
            buffers[index] = new B3.a_2(size, stacked);
        }
    }

    @Override
    public final void b(Canvas canvas) {
        E3.i_2 barData = ((H3.a_2) g).getBarData();
        for (int index = 0; index < barData.d(); index++) {
            I3.a_2 set = (I3.a_2) barData.c(index);
            if (set.isVisible()) {
                C3.a_2 chart = g;
                final L3.e_2 trans = chart.a(set.u());
                k.setColor(set.d());
                k.setStrokeWidth(L3.f_2.c(0f));
                boolean drawShadow = ((H3.a_2) chart).c();
                L3.g_2 viewPortHandler = (L3.g_2) this.a_6;
                // draw the bar shadow before the values
                if (drawShadow) {
                    j.setColor(set.H());
                    // Half the bar width in x value units: with a width of 0.8, an entry at x = 3
                    // spans 2.6 to 3.4 before mapping.
                    float barWidthHalf = ((H3.a_2) chart).getBarData().j / 2.f;
                    int count = Math.min((int) Math.ceil((float) (set.R())
                            * 1.f), set.R());
                    for (int n = 0; n < count; n++) {

                        BarEntry e = set.l(n);
                        float x = e.e;
                        RectF clipRect = this.l;
                        clipRect.left = x - barWidthHalf;
                        clipRect.right = x + barWidthHalf;

                        // Only left and right come from the entry; after the three matrix maps,
                        // top and bottom are replaced by the content rectangle so each shadow
                        // spans the full chart height.
                        trans.a.mapRect(clipRect);
                        trans.c.a.mapRect(clipRect);
                        trans.b.mapRect(clipRect);
                        // Rectangles whose right edge fails d are skipped, and the first one whose
                        // left edge fails e ends the loop, so no later entry gets a shadow.
                        if (viewPortHandler.d(clipRect.right)) {
                            if (!viewPortHandler.e(clipRect.left)) {
                                break;
                            }
                            RectF contentRect = viewPortHandler.b;
                            clipRect.top = contentRect.top;
                            clipRect.bottom = contentRect.bottom;
                            canvas.drawRect(clipRect, j);
                        }
                    }
                }

                // feed the buffer with the bar rectangles
                B3.a_2 buffer = this.i[index];
                chart.l(set.u());
                // With buffer.c false the else branch below always runs: a positive value gives
                // top = val and bottom = 0, and -5 gives top = 0 and bottom = -5.
                buffer.c = false;
                buffer.d = ((H3.a_2) chart).getBarData().j;

                float entryCount = set.R() * 1f;
                float barWidthHalf = buffer.d / 2f;
                float top, bottom, left, right;
                for (int n = 0; n < entryCount; n++) {
                    BarEntry e = set.l(n);
                    if (e == null) {
                        continue;
                    }
                    float val = e.c;
                    float x = e.e;
                    left = x - barWidthHalf;
                    right = x + barWidthHalf;
                    if (buffer.c) {
                        bottom = val >= 0 ? val : 0;
                        top = val <= 0 ? val : 0;
                    } else {
                        top = val >= 0 ? val : 0;
                        bottom = val <= 0 ? val : 0;
                    }

                    // multiply the height of the rect with the phase
                    if (top > 0) {
                        top *= 1f;
                    } else {
                        bottom *= 1f;
                    }

                    float[] points = buffer.b;
                    // buffer.a is the write cursor into buffer.b, advanced by four per bar.
                    points[buffer.a++] = left;
                    points[buffer.a++] = top;
                    points[buffer.a++] = right;
                    points[buffer.a++] = bottom;
                }
                // Resetting the cursor lets the next draw refill the same array from its start.
                buffer.a = 0;
                float[] points = buffer.b;
                // Everything after this reads the same buffer.b array, including e(...) when it
                // places value labels.
                trans.f(points);
                // With one color the paint is set once; otherwise each bar takes set.G(n / 4),
                // where n / 4 is the bar index because each bar uses four floats, so n = 8 is bar
                // 2.
                boolean single = set.o().size() == 1;
                Paint paint = this.c;
                if (single) {
                    paint.setColor(set.getColor());
                }
                // Same viewport rule as the shadows: skip when the right edge fails d, and stop at
                // the first left edge that fails e.
                for (int n = 0; n < points.length; n += 4) {
                    if (viewPortHandler.d(points[n + 2])) {
                        if (!viewPortHandler.e(points[n])) {
                            break;
                        }
                        if (!single) {
                            paint.setColor(set.G(n / 4));
                        }
                        canvas.drawRect(points[n], points[n + 1], points[n + 2],
                                points[n + 3], paint);
                    }
                }
            }
        }
    }

    /**
     * Nothing is drawn in this pass.
     */
    @Override
    public final void c(Canvas canvas) {

    }

    /**
     * Draws the highlight rectangles of the given highlights.
     */
    @Override
    public final void d(Canvas canvas, G3.d_2[] indices) {

        C3.a_2 provider = g;

        E3.a_2 barData = ((H3.a_2) provider).getBarData();

        for (G3.d_2 high : indices) {

            I3.a_2 set = barData.c(high.f);
            // A highlight is skipped when its set index finds no set, when set.U() is false, or
            // when no entry matches its a and b values.
            if (set == null || !set.U()) {
                continue;
            }
            BarEntry e = set.y(high.a, high.b);
            if (e == null) {
                continue;
            }
            float index = set.b(e);
            float entries = set.R();

            // Only entries whose set.b index is below set.R() are drawn.
            if (!(index >= entries * 1f)) {
                L3.e_2 trans = provider.a(set.u());
                d.setColor(set.P());
                // Alpha goes on after the color because setColor replaces the paint's alpha as
                // well.
                d.setAlpha(set.K());
                float val = e.c;
                float x = e.e;
                float barWidthHalf = barData.j / 2.f;
                RectF barRect = this.h;
                // The rectangle runs from the value to zero, so for a negative value top lies
                // below bottom in value space before mapping.
                barRect.set(x - barWidthHalf, val, x + barWidthHalf, 0.f);
                barRect.top *= 1f;
                barRect.bottom *= 1f;
                trans.a.mapRect(barRect);
                trans.c.a.mapRect(barRect);
                trans.b.mapRect(barRect);
                float centerX = barRect.centerX();
                float top = barRect.top;
                high.h = centerX;
                high.i = top;
                canvas.drawRect(barRect, d);
            }
        }
    }

    @Override
    public void e(Canvas canvas) {
        C3.a_2 dataProvider = g;
        // if values are drawn
        if (g(dataProvider)) {
            ArrayList dataSets = ((H3.a_2) dataProvider).getBarData().i;

            // Both offsets are worked out once per set: posOffset applies to non-negative values
            // and negOffset to negative ones.
            final float valueOffsetPlus = L3.f_2.c(4.5f);
            boolean valuesAbove = ((H3.a_2) dataProvider).b();
            for (int index = 0; index < ((H3.a_2) dataProvider).getBarData().d(); index++) {
                I3.a_2 dataSet = (I3.a_2) dataSets.get(index);

                if (c_2.h(dataSet)) {
                    // apply the text-styling defined by the data set
                    Paint valuePaint = this.e;
                    valuePaint.setTypeface(null);
                    valuePaint.setTextSize(dataSet.C());
                    dataProvider.l(dataSet.u());
                    final float valueTextHeight = L3.f_2.a(this.e, "8");
                    // Text is drawn from its baseline, so moving below an edge has to add the text
                    // height. With an offset of 9 and a text height of 20, labels above give
                    // posOffset -9 and negOffset 29, and labels inside give 29 and -9.
                    float posOffset = valuesAbove ? -valueOffsetPlus
                            : valueTextHeight + valueOffsetPlus;
                    float negOffset = valuesAbove ? valueTextHeight + valueOffsetPlus
                            : -valueOffsetPlus;
                    final B3.a_2 buffer = this.i[index];

                    final F3.d_2 formatter = dataSet.k();
                    L3.c_2 iconsOffset = dataSet.S();
                    L3.c_2 iconsOffsetCopy = L3.c_2.d.b();
                    float x = iconsOffsetCopy.b = iconsOffset.b;
                    iconsOffsetCopy.c = iconsOffset.c;
                    iconsOffsetCopy.b = L3.f_2.c(x);
                    iconsOffsetCopy.c = L3.f_2.c(iconsOffsetCopy.c);
                    L3.g_2 viewPortHandler = (L3.g_2) this.a_6;
                    if (!dataSet.N()) {
                        // The non-stacked path walks the buffer four floats at a time, and the
                        // entry index is n / 4.
                        for (int n = 0; n < buffer.b.length * 1f; n += 4) {
                            float[] points = buffer.b;
                            // Labels are centered horizontally on the bar.
                            float x1 = (points[n] + points[n + 2]) / 2f;
                            // The first center that fails e ends the loop; labels whose top fails
                            // h or whose center fails d are skipped.
                            if (!viewPortHandler.e(x1)) {
                                break;
                            }
                            if (viewPortHandler.h(points[n + 1]) && viewPortHandler.d(x1)) {
                                int entryIndex = n / 4;
                                BarEntry entry = dataSet.l(entryIndex);
                                float val = entry.c;

                                // Negative bars anchor on the bottom edge points[n + 3], because
                                // their top edge is the zero line.
                                if (dataSet.s()) {
                                    // the offset depends on the sign of the value
                                    i(canvas, formatter.a(entry.c), x1,
                                            val >= 0 ? points[n + 1]
                                                    + posOffset : points[n + 3]
                                                    + negOffset, dataSet.n(entryIndex));
                                }
                            }
                        }
                    } else {
                        dataProvider.a(dataSet.u());

                        int entryIndex = 0;
                        int k = 0;
                        // The stacked path steps k by four with each entry and always anchors on
                        // the top edge points[k + 1]; only the offset depends on the sign of
                        // entry.c.
                        while (entryIndex < dataSet.R() * 1f) {
                            BarEntry entry = dataSet.l(entryIndex);
                            float[] points = buffer.b;
                            float x1 = (points[k] + points[k + 2]) / 2f;
                            int color = dataSet.n(entryIndex);
                            if (!viewPortHandler.e(x1)) {
                                break;
                            }
                            if (viewPortHandler.h(points[k + 1]) && viewPortHandler.d(x1)) {
                                if (dataSet.s()) {
                                    i(canvas, formatter.a(entry.c), x1,
                                            points[k + 1]
                                                    + (entry.c >= 0
                                                    ? posOffset
                                                    : negOffset),
                                            color);
                                }
                            }
                            k += 4;
                            entryIndex++;
                        }

                    }
                    L3.c_2.c(iconsOffsetCopy);
                }
            }
        }
    }

    /**
     * Draws a value at the specified x and y position.
     */
    public void i(Canvas canvas, String valueText, float x, float y, int color) {
        // The shared value paint keeps this color afterwards, so every call has to set it again.
        Paint paint = this.e;
        paint.setColor(color);
        canvas.drawText(valueText, x, y, paint);
    }
}
