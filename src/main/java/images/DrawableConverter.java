package images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable into a bitmap, for views that take only bitmaps (RemoteViews of notifications
 * and widgets).
 */
public final class DrawableConverter {

    private DrawableConverter() {
    }

    /**
     * The drawable at its intrinsic size (1 x 1 px when it has none); a bitmap drawable gives its
     * own bitmap. Null gives null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable that has no bitmap falls through and is drawn like any other drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colours and shapes report -1 when they have no intrinsic size, and createBitmap rejects
        // sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws into whatever bounds it had, often
        // empty ones.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
