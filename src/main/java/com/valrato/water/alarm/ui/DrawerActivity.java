package com.valrato.water.alarm.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.valrato.water.alarm.R;

import app.ui.BaseActivity;

/**
 * Base of the screen that owns the navigation drawer; the drawer toggle is built on it.
 */
public abstract class DrawerActivity extends BaseActivity {

    /**
     * Shows the signed-in account's name and e-mail in the drawer's header (the panel
     * R.id.drawer_panel), adding the header on first use; ActivityHelper delivers them.
     */
    public static void applyStrings(DrawerActivity activity, String name, String email) {
        // The strings arrive through a posted runnable, so the screen may have closed meanwhile.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View panel = activity.findViewById(R.id.drawer_panel);
        // A layout without a navigation view shows no account lines.
        if (!(panel instanceof NavigationView)) {
            return;
        }
        NavigationView navigationView = (NavigationView) panel;
        // The header is inflated only when there is none, so repeated account changes reuse it
        // instead of stacking headers.
        View header = navigationView.getHeaderCount() > 0
                ? navigationView.getHeaderView(0) : navigationView.inflateHeaderView(R.layout.drawer_header);
        ((TextView) header.findViewById(R.id.drawer_header_name)).setText(name);
        ((TextView) header.findViewById(R.id.drawer_header_email)).setText(email);
    }
}
