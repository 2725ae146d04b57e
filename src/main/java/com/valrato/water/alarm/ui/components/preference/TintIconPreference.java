/*
 * Preference that tints its row icon with one color read from XML. The attribute-reading
 * constructors store the color, and each bind wraps it in a single-color state list and applies it
 * to the icon view. Any error there is logged and sent to the crash logger instead of failing the
 * bind.
 */
package com.valrato.water.alarm.ui.components.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

import e.CrashLogger;

import com.valrato.water.alarm.R;

import logging.LogUtils;

import androidx.core.widget.ImageViewCompat;

public class TintIconPreference extends Preference {
    public static final String logTag = LogUtils.makeLogTag("TintIconPreference");

    /**
     * Null only when the context-only constructor is used; readAttributes always assigns a color.
     */
    public Integer tintColor = null;

    public TintIconPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public TintIconPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public TintIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    /**
     * No attributes are read here, so tintColor stays null and the icon keeps its own colors.
     */
    public TintIconPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass bind sets the icon drawable first, so the tint applies to the current
        // drawable.
        super.onBindViewHolder(holder);

        if (tintColor != null) {
            try {
                final ImageView icon = (ImageView) holder.itemView.findViewById(android.R.id.icon);
                // valueOf yields the same color for every view state.
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(tintColor));
            } catch (Exception e) {
                Log.e(logTag, "error setting color", e);
                CrashLogger.logException(e);
            }

        }
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintIconPreference, defStyleAttr, defStyleRes);

        // When the attribute is absent, the fixed fallback color is used, so any preference
        // inflated from XML is tinted.
        tintColor = a.getColor(0, 0xff00ffff);

        a.recycle();
    }
}
