// Stand-in for ZipoApps PremiumHelper's relaunch offer screen (not served): shows no offer.
package com.zipoapps.premiumhelper.ui.relaunch;

import androidx.appcompat.app.AppCompatActivity;

public class RelaunchPremiumActivity extends AppCompatActivity {
}
