/*
 * Drawer toggle for the main screen: it ties the drawer layout and toolbar to the open and close
 * strings, and keeps the main activity so it can reach the drawer views in its binding.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.DrawerActivity;
import com.valrato.water.alarm.ui.MainActivity;

import drawer.DrawerViews;

public final class DrawerToggle extends ActionBarDrawerToggle {
    public final MainActivity activity;

    /**
     * The toggle is built on drawerActivity, while activity is the screen whose binding holds the
     * drawer panel.
     */
    public DrawerToggle(MainActivity mainActivity, DrawerActivity drawerActivity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(drawerActivity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.activity = mainActivity;
    }

    @Override
    public final void onDrawerOpened(View view) {
        DrawerViews drawerViews = this.activity.binding.drawer;
        super.onDrawerOpened(view);
    }

    @Override
    public final void onDrawerClosed(View view) {
        DrawerViews drawerViews = this.activity.binding.drawer;
        super.onDrawerClosed(view);
    }

    @Override
    public final void onDrawerSlide(View view, float slideOffset) {
        // Only a null view passes the real offset on. For any drawer view the panel is reported
        // with offset 0, so the toolbar icon stays at its closed position; a drawer half open
        // (0.5) still shows 0.
        if (view == null) {
            super.onDrawerSlide(null, slideOffset);
        } else {
            super.onDrawerSlide(this.activity.binding.drawer.panel, 0.0f);
        }
    }
}
