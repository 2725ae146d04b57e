// Stand-in for ZipoApps PremiumHelper's splash activity (not served): no consent or ad step to wait for.
package com.zipoapps.premiumhelper.ui.splash;

import androidx.appcompat.app.AppCompatActivity;

public class PHSplashActivity extends AppCompatActivity {

    /** The splash step the helper posts; here there is nothing to wait for, so it does nothing. */
    public void e1() {
    }
}
