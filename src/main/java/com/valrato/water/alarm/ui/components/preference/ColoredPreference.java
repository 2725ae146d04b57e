/*
 * Preference whose row can be restyled from XML: the attribute-reading constructors load an
 * optional icon tint, title color, background flag and all-caps flag, and each bind applies
 * whichever of them are set to the row's views. An absent attribute leaves its field null or
 * false, so binding leaves that part of the default look untouched. Each styling step runs in its
 * own try block, so a failure in one is logged and sent to the crash logger without stopping the
 * others or the bind.
 */
package com.valrato.water.alarm.ui.components.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;

import com.valrato.water.alarm.R;

import androidx.preference.PreferenceViewHolder;

import e.CrashLogger;

import androidx.appcompat.content.res.AppCompatResources;

import logging.LogUtils;

import androidx.core.widget.ImageViewCompat;

public class ColoredPreference extends Preference {
    public static final String logTag = LogUtils.makeLogTag("ColoredPreference");

    /**
     * Null means no override; the three Integer fields are filled only by readAttributes or by
     * direct assignment.
     */
    public Integer iconColor = null;
    public Integer titleColor = null;
    public Integer backgroundColor = null;
    public boolean allCaps = false;

    public ColoredPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public ColoredPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public ColoredPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    /**
     * Skips readAttributes, so a preference built in code has no styling until its public fields
     * are set before binding.
     */
    public ColoredPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass bind runs first so the icon and title views are already populated when
        // they are tinted or recolored here.
        super.onBindViewHolder(holder);

        // The tint is a single-color list, so the icon shows the same color in every state, such
        // as pressed or disabled.
        if (iconColor != null) {
            try {
                final ImageView icon = (ImageView) holder.itemView.findViewById(android.R.id.icon);
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(iconColor));
            } catch (Exception e) {
                Log.e(logTag, "error setting color for icon", e);
                CrashLogger.logException(e);
            }
        }


        // Only the presence of a background color enters this branch; the row's background is then
        // replaced by the selector_pro_banner drawable, loaded through AppCompat.
        if (backgroundColor != null) {
            try {
                View itemView = holder.itemView;
                itemView.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.selector_pro_banner));
            } catch (Exception e) {
                Log.e(logTag, "error setting color for icon", e);
                CrashLogger.logException(e);
            }
        }

        // One lookup of the title view serves both the color and the caps change; either setting
        // alone is enough to enter.
        if (titleColor != null || allCaps) {
            try {
                TextView title = (TextView) holder.itemView.findViewById(android.R.id.title);
                if (titleColor != null) title.setTextColor(titleColor);
                if (allCaps) title.setAllCaps(true);
            } catch (Exception e) {
                Log.e(logTag, "error setting color for text", e);
                CrashLogger.logException(e);
            }
        }
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredPreference, defStyleAttr, defStyleRes);

        // A missing attribute leaves its color null, so the matching branch in binding is skipped.
        iconColor = a.hasValue(R.styleable.ColoredPreference_prefIconColor) ? a.getColor(R.styleable.ColoredPreference_prefIconColor, 0) : null;
        titleColor = a.hasValue(R.styleable.ColoredPreference_prefTitleColor) ? a.getColor(R.styleable.ColoredPreference_prefTitleColor, 0) : null;
        backgroundColor = a.hasValue(R.styleable.ColoredPreference_prefBackgroundColor) ? a.getColor(R.styleable.ColoredPreference_prefBackgroundColor, 0) : null;
        // All-caps falls back to false when the attribute is missing, so it needs no null state.
        allCaps = a.getBoolean(R.styleable.ColoredPreference_prefAllCaps, false);

        // The TypedArray must be recycled after the last read and must not be read from after this
        // call.
        a.recycle();
    }
}
