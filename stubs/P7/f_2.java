// Stand-in for DivKit's text-range overflow span types (obfuscated name; DivKit is not served).
package P7;

import android.util.DisplayMetrics;

/** A background span over a text range; {@code a_2} clamps at the ends, {@code b_2} rings. */
public abstract class f_2 {
    public final int start;
    public final int end;
    public final int before;
    public final int after;
    public final DisplayMetrics displayMetrics;

    f_2(int start, int end, int before, int after, DisplayMetrics displayMetrics) {
        this.start = start;
        this.end = end;
        this.before = before;
        this.after = after;
        this.displayMetrics = displayMetrics;
    }

    /** Overflow "clamp". */
    public static final class a_2 extends f_2 {
        public a_2(int start, int end, int before, int after, DisplayMetrics displayMetrics) {
            super(start, end, before, after, displayMetrics);
        }
    }

    /** Overflow "ring". */
    public static final class b_2 extends f_2 {
        public b_2(int start, int end, int before, int after, DisplayMetrics displayMetrics) {
            super(start, end, before, after, displayMetrics);
        }
    }
}
