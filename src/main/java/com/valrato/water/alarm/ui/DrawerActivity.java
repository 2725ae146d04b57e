package com.valrato.water.alarm.ui;

import app.ui.BaseActivity;

/**
 * Base of the screen that owns the navigation drawer; the drawer toggle is built on it.
 */
public abstract class DrawerActivity extends BaseActivity {
}
