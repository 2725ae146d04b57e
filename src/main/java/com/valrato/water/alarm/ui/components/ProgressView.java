/*
 * A frame that shows a centered loading indicator, built anew on each show call and removed by
 * reset. showWithStyle clears prior content, builds a vertical container with a hidden text view
 * and a horizontal or circular progress bar, then sets the background if one is given and makes
 * the frame visible. The other two show methods fill in fixed arguments.
 */
package com.valrato.water.alarm.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrato.water.alarm.R;

public class ProgressView extends FrameLayout {
    public TextView progressText = null;
    public ProgressBar progressBar = null;
    public LinearLayout container = null;
    public boolean progressShown = false;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops references to the built views and hides the frame; the background color set by an
     * earlier show call stays.
     */
    public void reset() {
        this.progressShown = false;
        this.container = null;
        this.progressBar = null;
        this.progressText = null;
        this.removeAllViews();
        this.setVisibility(GONE);
    }

    /**
     * The text color passed here has no effect, because the text view is always hidden.
     */
    public void show(boolean progressIndeterminate, boolean horizontal, int color) {
        this.showWithStyle(progressIndeterminate, horizontal, color, null, 0, Color.CYAN);
    }

    /**
     * An indeterminate spinner on a bgColor background; textColor is for the (hidden) text.
     */
    public void show(int bgColor, int textColor) {
        // Color 0 is not 10, so the primary spinner layout is used.
        this.showWithStyle(true, false, 0, null, bgColor, textColor);
    }

    public void showWithStyle(boolean progressIndeterminate, boolean horizontal, int color, String progressText, int bgColor, int textColor) {
        // Rebuilding from empty means repeated calls replace the indicator instead of stacking a
        // second one.
        this.progressShown = true;
        this.container = null;
        this.progressBar = null;
        this.progressText = null;
        this.removeAllViews();
        this.setVisibility(GONE);

        this.container = new LinearLayout(this.getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        this.container.setLayoutParams(params);
        this.container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.container.setOrientation(LinearLayout.VERTICAL);

        // テキスト
        this.progressText = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.layout_progress_text, container, false);
        this.progressText.setTextColor(textColor);
        if(this.progressText!=null) {
            // The text view is always set GONE here, so only the bar is visible.
            this.progressText.setVisibility(View.GONE);
        }
        this.container.addView(this.progressText);

        // プログレスバー (10 selects the white variant)
        int layout;
        if(horizontal) {
            // A color of exactly 10 picks the white layout; every other value, including 0, picks
            // the primary one.
            layout = color != 10 ? R.layout.layout_progress_horizontal_primary : R.layout.layout_progress_horizontal_white;
        } else {
            layout = color != 10 ? R.layout.layout_progress_circular_primary : R.layout.layout_progress_circular_white;
        }

        this.progressBar = (ProgressBar) LayoutInflater.from(this.getContext()).inflate(layout, container, false);
        this.progressBar.setIndeterminate(progressIndeterminate);
        this.container.addView(this.progressBar);

        // 背景
        if(bgColor!=0) {
            this.setBackgroundColor(bgColor);
        }

        this.addView(this.container);
        // The frame stays GONE while being rebuilt and is shown only once the container is
        // attached.
        this.setVisibility(VISIBLE);
    }
}
