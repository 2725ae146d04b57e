/*
 * Holds a dp dimension and converts it to pixels, treating Integer.MIN_VALUE as unset.
 */
package app.ui.style;

import android.content.Context;

import app.ui.util.UiUtils;

/**
 * Dimension-value spec in dp.
 */
public final class DimenSpec {

    // Integer.MIN_VALUE marks an unset dimension
    public int dp;

    public static DimenSpec ofDp(int dp) {
        DimenSpec spec = new DimenSpec();
        spec.dp = dp;
        return spec;
    }

    public final int toPixels(Context context) {
        if (dp != Integer.MIN_VALUE) {
            // The int cast truncates the pixel value toward zero, and an unset value yields 0.
            return (int) UiUtils.dpToPx(context, dp);
        } else {
            return 0;
        }
    }
}
