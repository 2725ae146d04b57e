/*
 * Icon preference that, on top of the inherited tint, selects a drawable level on the row's icon,
 * so one level-list icon can show a different image per preference. The level comes from XML, and
 * the default of -1 turns the feature off. When the icon view wraps its content, binding first
 * gives it the app's default icon size and centers the drawable.
 */
package com.valrato.water.alarm.ui.components.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrato.water.alarm.R;

import androidx.preference.PreferenceViewHolder;

import e.CrashLogger;

import logging.LogUtils;

public class LeveledIconPreference extends TintIconPreference {
    public static final String logTag2 = LogUtils.makeLogTag("LeveledIconPreference");

    /**
     * -1 means no level is applied; any other value, including 0, is passed to setImageLevel.
     */
    public int level = -1;

    public LeveledIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeveledIconPreference, 0, 0);

        level = a.getInteger(0, -1);

        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Applies the superclass tint before the level is set.
        super.onBindViewHolder(holder);

        if (level != -1) {
            try {
                ImageView icon = (ImageView) holder.itemView.findViewById(android.R.id.icon);

                // Use the default icon size when the icon wraps its content
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                // Only a wrap_content width triggers the resize; the height is overwritten too,
                // and CENTER draws the drawable at its own size inside the box without scaling.
                if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    lp.height = getContext().getResources().getDimensionPixelSize(R.dimen.default_icon_size);
                    lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.default_icon_size);
                    icon.setLayoutParams(lp);
                    icon.setScaleType(ImageView.ScaleType.CENTER);
                }

                // For a level-list drawable this picks the item whose level range contains the
                // value.
                icon.setImageLevel(level);
            } catch (Exception e) {
                // Failures such as a missing icon view are logged and reported without breaking
                // the bind.
                Log.e(logTag2, "error setting image level", e);
                CrashLogger.logException(e);
            }
        }
    }
}
