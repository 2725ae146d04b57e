package app.ui;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.health.connect.client.contracts.HealthPermissionsRequestContract;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.healthconnect.HealthConnectHost;

import com.valrato.water.alarm.ui.achievements.AchievementDialogActivity;

import bratevel.ResolutionResponder;

import java.util.Set;

/**
 * Base for screens that lock orientation and own a Health Connect permission launcher.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public ActivityResultLauncher<Set<String>> healthPermissionLauncher;

    public HealthConnectHost host;

    // Every screen except the achievement dialog is kept in portrait
    public boolean isOrientationLocked() {
        return !(this instanceof AchievementDialogActivity);
    }

    /**
     * Lint flags fixed portrait on newer devices, so the warning is suppressed here on purpose.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isOrientationLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Launcher for the Health Connect permission request
        healthPermissionLauncher = registerForActivityResult(new HealthPermissionsRequestContract("com.google.android.apps.healthdata"), new ResolutionResponder(this));
    }
}
