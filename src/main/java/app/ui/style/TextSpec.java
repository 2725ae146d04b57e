/*
 * Chooses a TextView's text from a literal string first and a string resource second. Its helpers
 * either blank the view or hide it when neither source is set.
 */
package app.ui.style;

import android.view.View;
import android.widget.TextView;

/**
 * Text spec: literal text first; string resource id next (-1 when unset).
 */
public final class TextSpec {
    public CharSequence text;

    public int resId;

    public TextSpec(CharSequence text) {
        resId = -1;
        this.text = text;
    }

    public static void applyText(TextSpec spec, TextView view) {
        if (spec == null || view == null) {
            return;
        }
        if (spec.text != null) {
            view.setText(spec.text);
        } else if (spec.resId != -1) {
            view.setText(spec.resId);
        } else {
            // When neither source is set, the view is cleared rather than left showing old text.
            view.setText("");
        }
    }

    public static boolean applyTextOrHide(TextSpec spec, TextView view) {
        if (spec == null || view == null) {
            // A null spec hides the view and returns false, and a null view is ignored.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return false;
        }
        boolean visible = true;
        if (spec.text != null) {
            view.setText(spec.text);
        } else if (spec.resId != -1) {
            view.setText(spec.resId);
        } else {
            visible = false;
        }
        // Visibility is set on every call that reaches here, so a view hidden by an earlier call
        // becomes visible again once text is available.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return visible;
    }

    // Prints content by priority text -> resId
    @Override
    public final String toString() {
        if (text != null) {
            return text.toString();
        }
        if (resId != -1) {
            return "StringRes:" + resId;
        }
        return "";
    }

    public TextSpec() {
        resId = -1;
    }
}
