package snackbar;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds the app's snackbars: the text may take up to three lines, since translated messages
 * (a list of partner names, a place name) are often longer than the two lines Snackbar allows.
 * The snackbar is returned unshown, so the caller can add an action first.
 */
public final class SnackbarUtil {

    private static final int MAX_LINES = 3;

    private SnackbarUtil() {
    }

    /** A snackbar with a string resource; duration is a Snackbar.LENGTH_* value. */
    public static Snackbar makeFromRes(View view, int textRes, int duration) {
        // Returned unshown; the caller must call show().
        return style(Snackbar.make(view, textRes, duration));
    }

    /** A snackbar with a text; duration is a Snackbar.LENGTH_* value. */
    public static Snackbar makeFromText(View view, CharSequence text, int duration) {
        return style(Snackbar.make(view, text, duration));
    }

    private static Snackbar style(Snackbar snackbar) {
        // The Material library's own text view. It may be missing, hence the null check.
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            // Text past three lines is cut off.
            textView.setMaxLines(MAX_LINES);
        }
        return snackbar;
    }
}
