package com.valrato.water.alarm.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.valrato.water.alarm.R;

import app.ui.DrawerToggle;

import drawer.DrawerHost;
import drawer.DrawerViews;

/**
 * The main screen: a toolbar and a side drawer around the content, whose home is the diary.
 * Other parts of the app open it through the intents below, each with the caller's code.
 */
public class MainActivity extends DrawerActivity {

    public static final String TAG = "MainActivity";

    public static final String EXTRA_CALLER = "mainactivity.caller";
    public static final String EXTRA_TIME = "mainactivity.time";
    public static final String EXTRA_CUP_ID = "mainactivity.cupid";
    public static final String EXTRA_FROM_WIDGET = "mainactivity.fromwidget";

    /** The views of this screen. */
    public static final class Binding {
        public final DrawerLayout drawerLayout;
        public final Toolbar toolbar;
        public final DrawerViews drawer;
        public final FrameLayout content;

        Binding(MainActivity activity) {
            drawerLayout = activity.findViewById(R.id.drawer_layout);
            toolbar = activity.findViewById(R.id.toolbar);
            drawer = new DrawerViews(activity.findViewById(R.id.drawer_panel));
            content = activity.findViewById(R.id.content);
        }
    }

    public Binding binding;

    private DrawerToggle drawerToggle;

    public static Intent createIntent(Context context, int caller) {
        return new Intent(context, MainActivity.class).putExtra(EXTRA_CALLER, caller)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Opens the app from a shortcut or the like that logs the cup at the given time. */
    public static Intent createIntent(Context context, int caller, long time, boolean fromWidget, String cupId) {
        return createIntent(context, caller).setAction(Intent.ACTION_VIEW).putExtra(EXTRA_TIME, time)
                .putExtra(EXTRA_FROM_WIDGET, fromWidget).putExtra(EXTRA_CUP_ID, cupId);
    }

    public static Intent createLaunchIntent(Context context, int caller, long time, boolean fromWidget, String cupId) {
        return createIntent(context, caller, time, fromWidget, cupId);
    }

    public static Intent createWidgetIntent(Context context, int caller) {
        return createIntent(context, caller).putExtra(EXTRA_FROM_WIDGET, true);
    }

    public static PendingIntent createPendingIntent(Context context, int caller, int requestCode) {
        return PendingIntent.getActivity(context, requestCode, createIntent(context, caller),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The content intent of the reminder notification (caller 10). */
    public static PendingIntent notificationPendingIntent(Context context, int requestCode) {
        return createPendingIntent(context, 10, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        binding = new Binding(this);
        setSupportActionBar(binding.toolbar);
        drawerToggle = new DrawerToggle(this, this, binding.drawerLayout, binding.toolbar);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        ((NavigationView) binding.drawer.panel).setNavigationItemSelectedListener(this::onDrawerItemSelected);
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    public DrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public DrawerHost getDrawerHost() {
        return new DrawerHost(binding);
    }

    public Toolbar getAppBar() {
        return binding.toolbar;
    }

    public void setDrawerEnabled(boolean enabled) {
        drawerToggle.setDrawerIndicatorEnabled(enabled);
        binding.drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public View getContentView() {
        return binding.content;
    }
}
