/*
 * A LinearLayout that lets the user pick a cup color from views tagged with their Integer color,
 * and marks the chosen one by showing its check image. The constructor reads size dimensions and
 * starts with the first color from CupColors. onClick moves the check mark from the previously
 * selected view to the tapped one and, when the color changed, passes it to the registered
 * listener cast to CupActivity. createCircleDrawable builds one circle shape per color, and
 * onMeasure records the last measured size.
 */
package com.valrato.water.alarm.util.intake;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.intake.CupActivity;

import drinks.CupColors;

import java.util.List;

public class CupColorPicker extends LinearLayout implements View.OnClickListener {
    public int selectedIndex;
    public OnMoreColorsListener moreColorsListener;
    public int selectedColor;
    public int circleSize;
    public int minDiameter;
    public int spacing;

    public int lastWidth = 0;
    public int lastHeight = 0;

    public ColorStateList checkTint = ColorStateList.valueOf(0xb3ffffff);

    /**
     * Field initialisers run after the LinearLayout super constructor, so getResources() is
     * already usable here.
     */
    public int addButtonWidth = getResources().getDimensionPixelSize(R.dimen.favcolorpicker_add_favorite_color_button_width);

    public CupColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int selectedImageSize = getResources().getDimensionPixelSize(R.dimen.favcolorpicker_selected_favorite_color_image_width);
        minDiameter = getResources().getDimensionPixelSize(R.dimen.favcolorpicker_favorite_color_min_diameter);
        spacing = getResources().getDimensionPixelSize(R.dimen.favcolorpicker_favorite_color_spacing);

        int mediumAnimTime = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // Layout previews skip the CupColors lookup and leave selectedColor at 0; at runtime the
        // list must hold at least one color or get(0) throws.
        if (!isInEditMode()) {
            List<Integer> favColorCodes = CupColors.getInstance().getCupColors(getContext());
            selectedColor = favColorCodes.get(0);
        }
    }

    /**
     * Returns null when the circle resource is not a GradientDrawable; mutate() gives this copy
     * its own state, so setting its color does not recolor other drawables loaded from the same
     * resource.
     */
    public final GradientDrawable createCircleDrawable(int color) {
        Drawable 		drawable 	  = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.shape_color_picker_circle);
        GradientDrawable gradientDrawable = null;

        if (drawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable)drawable;
            gradientDrawable.mutate();
            gradientDrawable.setColor(color);
            gradientDrawable.setSize(circleSize, circleSize);
        }

        return gradientDrawable;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * The clicked view's tag must be an Integer color, and the old check is found by a view tagged
     * with the previous color, so each option's tag doubles as its lookup key.
     */
    @Override
    public void onClick(final View view) {
        // Old color
        int oldColor = selectedColor;

        // New color
        selectedColor = (int) view.getTag();

        // hide current checked view
        View favoriteColorLayout = findViewWithTag(oldColor);
        if (favoriteColorLayout != null) {
            favoriteColorLayout.findViewById(R.id.color_checked_image).setAlpha(0.f);
        }

        // show clicked view
        view.findViewById(R.id.color_checked_image).setAlpha(1.f);

        // Clicking the color that is already selected only re-shows its check; otherwise the
        // listener must be a CupActivity, because it is cast to one before it receives the new
        // color.
        if (selectedColor != oldColor && moreColorsListener != null) {
            CupActivity cupActivity = (CupActivity) moreColorsListener;
            cupActivity.setCupColor(selectedColor);
            cupActivity.refreshCupPreview();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get measured layout
        int currentWidth  = getMeasuredWidth();
        int currentHeight = getMeasuredHeight();

        // Skip repeated measure with the same width and height
        if ((currentWidth == lastWidth) && (currentHeight == lastHeight)) {
            return;
        }

        lastWidth  = currentWidth;
        lastHeight = currentHeight;
    }

    /**
     * Interface to get callback for color change
     */
    public interface OnMoreColorsListener {

        /**
         * Callback for the more colors action
         */
        public void onMoreColorsClicked(View view);
    }

    /**
     * Registers the receiver that onClick notifies; until it is set, clicks only move the check
     * mark.
     */
    public void setOnColorChangedListener(OnMoreColorsListener moreColorsListener) {
        this.moreColorsListener = moreColorsListener;
    }
}
