// Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/** Unit conversion of the chart stand-in. */
public final class Utils {

    private Utils() {
    }

    /** dp to pixels with the system display metrics, as the library does before init(). */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
