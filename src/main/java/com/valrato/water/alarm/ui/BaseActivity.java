package com.valrato.water.alarm.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity for the app's activities.
 * Locks the screen to portrait unless a subclass decides otherwise.
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldLockPortrait()) {
            // Requested before any subclass inflates views, so a portrait screen never lays out in
            // landscape first; subclasses that return false keep the manifest or system
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Returns whether to lock the orientation to portrait for this screen.
     * Screens may override this method.
     */
    protected boolean shouldLockPortrait() {
        // Defaults to locking every screen; override and return false to allow rotation.
        return true;
    }

}
