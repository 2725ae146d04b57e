/*
 * An image view that draws its content into an offscreen bitmap, optionally clipped to the shape
 * of a mask drawable, desaturated while pressed, and topped with an overlay drawable. setFrame
 * sizes both drawables to the view and records its bounds. onDraw resizes or clears the cached
 * bitmap, composites the image against the mask in a saved layer, adds the overlay, and copies the
 * result to the screen. The drawable callbacks route state and invalidation for the mask and
 * overlay back to this view.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.valrato.water.alarm.R;

public class BezelImageView extends AppCompatImageView {
    /**
     * Both drawables get this view as their callback, so their invalidations reach
     * invalidateDrawable below.
     */
    public final Drawable maskDrawable;
    public final Drawable overlayDrawable;

    /**
     * SRC_IN keeps layer pixels only where the pixels already below them have alpha, which turns
     * the mask drawing into a stencil.
     */
    public final Paint maskPaint;
    public final Paint fillPaint;
    public boolean grayscaleEnabled = false;

    /**
     * The offscreen target for each frame; bitmapWidth and bitmapHeight record its size so it is
     * reallocated only when the view size changes.
     */
    public Bitmap maskBitmap;
    public Rect bounds;
    public RectF boundsF;
    public int bitmapWidth;
    public int bitmapHeight;
    public ColorMatrixColorFilter grayscaleFilter;

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BezelImageView, 0, 0);
        // index 5: mask drawable, index 3: overlay drawable, index 4: grayscale when pressed
        maskDrawable = a.getDrawable(R.styleable.BezelImageView_maskDrawable);
        if (maskDrawable != null) {
            maskDrawable.setCallback(this);
        }
        overlayDrawable = a.getDrawable(R.styleable.BezelImageView_overlayDrawable);
        if (overlayDrawable != null) {
            overlayDrawable.setCallback(this);
        }
        grayscaleEnabled = a.getBoolean(R.styleable.BezelImageView_desaturateOnPress, grayscaleEnabled);
        a.recycle();
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // A bitmap must be supplied, but it is replaced on the first draw.
        maskBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The filter exists only when desaturation is enabled, and onDraw uses it only under that
        // same flag.
        if(grayscaleEnabled) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            grayscaleFilter = new ColorMatrixColorFilter(matrix);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwarding the view's state lets selector drawables, for example pressed or focused
        // variants, change with the view.
        if (overlayDrawable != null && overlayDrawable.isStateful()) {
            overlayDrawable.setState(getDrawableState());
        }
        if (maskDrawable != null && maskDrawable.isStateful()) {
            maskDrawable.setState(getDrawableState());
        }
        // With duplicated parent state, the pressed look comes from the parent, so a redraw is
        // posted to update the grayscale effect.
        if (isDuplicateParentStateEnabled()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Repaints the whole view for the two drawables this view draws itself, and leaves others
        // to the base class.
        if (drawable == overlayDrawable || drawable == maskDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // bounds is set only in setFrame, so nothing is drawn before the first layout or at zero
        // size.
        if (bounds == null) { return; }
        int w = bounds.width();
        int h = bounds.height();
        if (w == 0 || h == 0) { return; }
        // On a size change, the old bitmap is recycled and a new one allocated. At the same size
        // it is cleared to transparent, so the previous frame does not show through.
        if (w != bitmapWidth || h != bitmapHeight) {
            maskBitmap.recycle();
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapWidth = w;
            bitmapHeight = h;
        } else {
            maskBitmap.eraseColor(0x00000000);
        }
        Canvas c = new Canvas(maskBitmap);
        if (maskDrawable != null) {
            int count = c.save();
            maskDrawable.draw(c); // Draws mask to canvas
            maskPaint.setColorFilter((grayscaleEnabled && isPressed())?grayscaleFilter:null);
            // The layer is composited through maskPaint when restored. The image therefore
            // survives only inside the mask, and the color filter grays it out while pressed.
            c.saveLayer(boundsF, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.onDraw(c); // Clip the bitmap against the mask
            // Restoring to the count from before the layer is what triggers the SRC_IN compositing
            // onto the mask.
            c.restoreToCount(count);
        } else if ((grayscaleEnabled) && isPressed()) {
            int count = c.save();
            // With no mask, a full white rect acts as a fully opaque stencil, so the whole image
            // is kept and only the grayscale filter has a visible effect.
            c.drawRect(0, 0, bitmapWidth, bitmapHeight, fillPaint);
            maskPaint.setColorFilter(grayscaleFilter);
            c.saveLayer(boundsF, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.onDraw(c); // Clip the bitmap against the mask
            c.restoreToCount(count);
        } else {
            super.onDraw(c);
        }
        if (overlayDrawable != null) {
            overlayDrawable.draw(c); // Draws overlay to canvas
        }
        // bounds starts at 0,0, so the bitmap is drawn at the view's own origin.
        canvas.drawBitmap(maskBitmap, bounds.left, bounds.top, null);
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Bounds are in the view's local coordinates: a frame from 10 to 110 horizontally gives a
        // rect 100 wide starting at 0.
        bounds = new Rect(0, 0, r - l, b - t);
        boundsF = new RectF(bounds);
        if (overlayDrawable != null) {
            overlayDrawable.setBounds(bounds);
        }
        if (maskDrawable != null) {
            maskDrawable.setBounds(bounds);
        }
        return changed;
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Accepting the two extra drawables lets their scheduled and invalidation callbacks be
        // handled by this view.
        return who == overlayDrawable || who == maskDrawable || super.verifyDrawable(who);
    }
}
