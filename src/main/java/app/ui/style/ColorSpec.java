package app.ui.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import app.ui.util.UiUtils;

/**
 * Color spec: literal RGB color. A {@code null} spec or a color of 0 leaves the host component's
 * default in place.
 */
public final class ColorSpec {
    // int default is 0, and {color == 0} represents unset
    public int color;

    /**
     * Color 0 falls back to fallback; if that is null too, the view keeps its current color. A
     * null spec passes fallback straight through; a null fallback leaves the view's color as is.
     */
    public static void applyTextColor(ColorSpec spec, TextView view, ColorStateList fallback) {
        if (spec != null && view != null) {
            if (spec.color != 0) {
                view.setTextColor(spec.color);
                return;
            }
            if (fallback != null) {
                view.setTextColor(fallback);
                return;
            }
        } else if (view != null && fallback != null) {
            view.setTextColor(fallback);
        }
    }

    /**
     * An unset color keeps the drawable's existing fill. A null spec sets it to 0, which is fully
     * transparent.
     */
    public static void applyBackground(ColorSpec spec, Context context, GradientDrawable drawable) {
        if (spec != null && drawable != null) {
            if (spec.color != 0) {
                drawable.setColor(spec.color);
            }
            return;
        }
        if (drawable != null) {
            drawable.setColor(0);
        }
    }

    // Falls back to the themed color when the spec is missing or unset
    public static int resolve(ColorSpec spec, Context context, int attr, int defaultColor) {
        if (spec == null) {
            return UiUtils.resolveColor(context, attr, defaultColor);
        }
        return spec.color == 0 ? UiUtils.resolveColor(context, attr, defaultColor) : spec.color;
    }

    public static ColorSpec of(int color) {
        ColorSpec spec = new ColorSpec();
        spec.color = color;
        return spec;
    }
}
