/*
 * Resolves the resId, uri and drawable fields inherited from ImageSource into one Drawable,
 * checking them in that order and optionally tinting the result.
 */
package app.ui.style;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileNotFoundException;

import androidx.appcompat.content.res.AppCompatResources;
import app.ui.image.ImageSource;

/**
 * Drawable spec: resource id first, then URI, then a literal drawable.
 */
public final class DrawableSpec extends ImageSource {

    public DrawableSpec(Drawable drawable) {
        resId = -1;
        this.drawable = drawable;
    }

    public static Drawable resolve(DrawableSpec spec, Context context, int defaultColor, boolean mutate) {
        // A null spec yields null, with no tint applied.
        if (spec == null) {
            return null;
        }
        Drawable drawable;
        if (spec.resId != -1) {
            drawable = AppCompatResources.getDrawable(context, spec.resId);
        } else if (spec.uri != null) {
            Uri uri = spec.uri;
            try {
                drawable = Drawable.createFromStream(context.getContentResolver().openInputStream(uri), uri.toString());
            } catch (FileNotFoundException e) {
                // An unreadable URI falls back to the literal drawable, which may be null.
                drawable = spec.drawable;
            }
        } else {
            drawable = spec.drawable;
        }
        // Tint a mutated copy
        if (drawable != null && mutate) {
            // mutate gives the drawable its own state, so the SRC_IN tint does not spread to other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public DrawableSpec() {}
}
