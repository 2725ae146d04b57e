/*
 * Computes where labels go on a chart axis. The constructor keeps the transformer and the axis,
 * and it prepares paints only when a viewport handler is given. b(min, max) may replace the
 * requested range with values read from the content rectangle, then passes the range to c. c
 * writes the label values into axis.l and their count into axis.n. It writes the decimal count
 * into axis.o and, when axis.e() is true, half-step shifted values into axis.m.
 */
package K3;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Base class of the axis renderers.
 */
public abstract class a_2 extends l_2 {
    public final L3.e_2 c;
    public final D3.a_2 b;
    public Paint e;
    public Paint d;
    public Paint f;
    public Paint g;

    public a_2(L3.g_2 viewPortHandler, L3.e_2 transformer, D3.a_2 axis) {
        super(viewPortHandler);
        this.c = transformer;
        this.b = axis;
        // Without a viewport handler all four paints stay null.
        if (viewPortHandler != null) {
            e = new Paint(Paint.ANTI_ALIAS_FLAG);

            // d is a gray one-pixel stroke; its alpha of 90 is set after the color because
            // setColor also replaces the alpha.
            d = new Paint();
            d.setColor(Color.GRAY);
            d.setStrokeWidth(1f);
            Paint.Style style = Paint.Style.STROKE;
            d.setStyle(style);
            d.setAlpha(90);

            f = new Paint();
            f.setColor(Color.BLACK);
            f.setStrokeWidth(1f);
            f.setStyle(style);

            g = new Paint(Paint.ANTI_ALIAS_FLAG);
            g.setStyle(style);
        }
    }

    public void b(float min, float max) {
        L3.g_2 viewPortHandler = (L3.g_2) this.a_6;
        // The passed range is kept when the handler is missing, when the content rectangle is 10
        // pixels wide or less, or when viewPortHandler.b() is true.
        if (viewPortHandler != null && viewPortHandler.b.width() > 10.0F && !viewPortHandler.b()) {
            RectF contentRect = viewPortHandler.b;
            L3.e_2 transformer = this.c;
            L3.b_2 topLeft = transformer.b(contentRect.left, contentRect.top);
            RectF bottomRect = viewPortHandler.b;
            L3.b_2 bottomLeft = transformer.b(bottomRect.left, bottomRect.bottom);
            // The bottom-left corner supplies the new min and the top-left corner the new max;
            // only the c value of each mapped point is used.
            min = (float) bottomLeft.c;
            max = (float) topLeft.c;
            L3.b_2.b(topLeft);
            L3.b_2.b(bottomLeft);
        }
        c(min, max);
    }

    /**
     * Computes the label values, their count and the number of decimals for the given range.
     */
    public void c(float min, float max) {
        D3.a_2 axis = this.b;
        int labelCount = axis.p;
        double range = Math.abs(max - min);

        // No labels and a count of 0 when the axis asks for zero labels or when the range is zero
        // (min equal to max) or infinite.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            axis.l = new float[0];
            axis.m = new float[0];
            axis.n = 0;

            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / labelCount;
        double interval = L3.f_2.d(rawInterval);
        if (axis.r) {
            double granularity = axis.q;
            if (interval < granularity) {
                interval = granularity;
            }
        }
        // Example: if interval is 70 and the magnitude comes out as 10, the leading digit is 7,
        // which is above 5, so interval becomes floor(100) = 100.
        double intervalMagnitude = L3.f_2.d(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        final boolean centeringEnabled = axis.e();
        // With centering, n starts at 1 so the counting loop yields one extra label, matching the
        // first value moved back one interval.
        int n = centeringEnabled ? 1 : 0;

        if (axis.s) {
            // With a forced count, labels are spread evenly from min: min 0, range 100 and 5
            // labels give interval 25 and the values 0, 25, 50, 75, 100.
            interval = (float) range / (labelCount - 1);

            axis.n = labelCount;

            // Arrays are only grown, never shrunk, so axis.l can be longer than axis.n, and
            // readers must go by axis.n.
            if (axis.l.length < labelCount) {
                axis.l = new float[labelCount];
            }

            float v = min;

            for (int i = 0; i < labelCount; i++) {
                axis.l[i] = v;
                v = (float) (v + interval);
            }

            n = labelCount;
        } else {

            // Example: min 3, max 47 and interval 10 give first = ceil(0.3) * 10 = 10 and last =
            // floor(4.7) * 10 = 40, so the loop counts 10, 20, 30, 40 and n = 4.
            double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
            if (centeringEnabled) {
                first -= interval;
            }

            double last;
            if (interval == 0.0) {
                last = 0.0;
            } else {
                last = Math.floor(max / interval) * interval;
                if (last != Double.POSITIVE_INFINITY) {
                    // step to the next representable double so the last value is included
                    double value = last + 0.0;
                    last = Double.longBitsToDouble(Double.doubleToRawLongBits(value) + (value >= 0.0 ? 1L : -1L));
                }
            }

            double f;
            int i;

            if (interval != 0.0) {
                // Counting uses the same accumulating f += interval steps as the fill loop, so
                // both agree on n; the nudged last keeps a value equal to max from being dropped
                // by rounding.
                for (f = first; f <= last; f += interval) {
                    ++n;
                }
            }

            axis.n = n;

            if (axis.l.length < n) {
                axis.l = new float[n];
            }

            for (f = first, i = 0; i < n; f += interval, ++i) {

                if (f == 0.0) // turns -0.0 into 0.0
                    f = 0.0;

                axis.l[i] = (float) f;
            }
        }

        if (interval < 1) {
            // Decimals: interval 0.25 gives ceil(0.60) = 1, interval 0.05 gives ceil(1.30) = 2,
            // and intervals of 1 or more need none.
            axis.o = (int) Math.ceil(-Math.log10(interval));
        } else {
            axis.o = 0;
        }

        if (centeringEnabled) {

            if (axis.m.length < n) {
                axis.m = new float[n];
            }

            // Centered values sit halfway between neighbours: with interval 10, a label at 10 gets
            // 15 in axis.m.
            float offset = (float) interval / 2.f;

            for (int i = 0; i < n; ++i) {
                axis.m[i] = axis.l[i] + offset;
            }
        }
    }

}
