package com.valrato.water.alarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry that app shortcuts belong to: it shows nothing and opens the main screen,
 * handing on the extras it was started with (caller, time, cup id, "shortcut").
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getIntent();
        Intent main = MainActivity.createIntent(this, launch == null ? -1
                : launch.getIntExtra(MainActivity.EXTRA_CALLER, -1));
        if (launch != null) {
            // The launcher's own ACTION_MAIN is dropped; any other action, such as a shortcut's,
            // is passed on so the main screen knows what the launch was for.
            if (launch.getAction() != null && !Intent.ACTION_MAIN.equals(launch.getAction())) {
                main.setAction(launch.getAction());
            }
            if (launch.getExtras() != null) {
                // Copied after createIntent, so an extra with the same key replaces the one it
                // set.
                main.putExtras(launch.getExtras());
            }
        }
        startActivity(main);
        // This screen shows nothing, so it closes and back does not return to it.
        finish();
    }
}
