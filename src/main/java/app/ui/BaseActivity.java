package app.ui;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.health.connect.client.contracts.HealthPermissionsRequestContract;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.healthconnect.HealthConnectHost;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.handlers.AuthStateListener;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import com.valrato.water.alarm.ui.achievements.AchievementDialogActivity;

import bratevel.ResolutionResponder;

import java.util.Set;

/**
 * Base for screens that lock orientation and own a Health Connect permission launcher.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public ActivityResultLauncher<Set<String>> healthPermissionLauncher;

    public HealthConnectHost host;

    /** Name of the screen, for logs and the key of its session listener. */
    public final String screenName;

    /** True between onStart and onStop. */
    public boolean isActivityVisible = false;

    /** The session whose data the screen was given in onDataLoaded, or null. */
    public AppSession loadedSession = null;

    /** The screen's session listener, once initDataLoad ran. */
    public AuthStateListener dataListener = null;

    public BaseActivity() {
        this(null);
    }

    public BaseActivity(String screenName) {
        this.screenName = screenName != null ? screenName : getClass().getSimpleName();
    }

    /** Key of the screen's session listener with AppState, one per screen instance. */
    public final String dataListenerKey() {
        return screenName + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    /**
     * Waits for the session: onDataLoaded() once the signed-in user's data is loaded (at once
     * when it already is, and again for another user), onDataLoadFailed() when nobody is signed
     * in. Screens that show the user's data call it from onCreate.
     */
    public void initDataLoad() {
        if (dataListener == null) {
            dataListener = new AuthStateListener() {
                @Override
                public void onReady() {
                    deliverDataState();
                }

                @Override
                public void onUserChanged() {
                    loadedSession = null;
                }

                @Override
                public void onDataChanged(DataSnapshot snapshot) {
                    if (loadedSession != null && !isFinishing()) {
                        onSnapshot(snapshot);
                    }
                }

                @Override
                public void onSignedIn(FirebaseUser user) {
                    BaseActivity.this.onUserChanged(user);
                }

                @Override
                public void onSignedOut(FirebaseUser lastUser) {
                }
            };
        }
        AppState.addListener(dataListenerKey(), dataListener);
    }

    /**
     * On return to the screen (onResume): a session that finished loading meanwhile, or that of
     * another user, is given to onDataLoaded now.
     */
    public void checkDataState() {
        if (dataListener != null && loadedSession != AppState.getInstance() && AppState.isReady()) {
            deliverDataState();
        }
    }

    /** onDataLoaded for a new loaded session, onDataLoadFailed without a signed-in user. */
    public final void deliverDataState() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AppSession session = AppState.getInstance();
        if (session == null) {
            loadedSession = null;
            onDataLoadFailed();
        } else if (AppState.isReady() && session != loadedSession) {
            loadedSession = session;
            onDataLoaded();
        }
    }

    /** The signed-in user's data is loaded (AppState's session); the screen can show it. */
    public void onDataLoaded() {
    }

    /** Nobody is signed in, so there is no data to show. */
    public void onDataLoadFailed() {
    }

    /**
     * A node of the loaded user's data changed after onDataLoaded (the snapshot's key names it:
     * "prof", "trgt", "wgt", "lfstl", "wtr", ...).
     */
    public void onSnapshot(DataSnapshot snapshot) {
    }

    /** Another user signed in while the screen listens (after initDataLoad). */
    public void onUserChanged(FirebaseUser user) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityVisible = true;
    }

    @Override
    protected void onStop() {
        isActivityVisible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (dataListener != null) {
            AppState.removeListener(dataListenerKey());
        }
        super.onDestroy();
    }

    /**
     * The name of a caller code, for analytics: the code a screen, notification, widget or
     * shortcut passes when it opens a screen or sends a request. An unknown code gives its number,
     * no code (-1) gives "empty".
     */
    public static String callerToString(int caller) {
        switch (caller) {
            case 10: return "drink_notification";
            case 11: return "reengagement_notification";
            case 12: return "perma_notification";
            case 20: return "widget_one_cup";
            case 21: return "widget_pie";
            case 22: return "widget_pro_pie";
            case 23: return "widget_flipper";
            case 40: return "samsung_tracker";
            case 51: return "quick_goal";
            case 70: return "intake";
            case 80: return "daily_target_weight";
            case 81: return "daily_target_profile";
            case 83: return "day_progress";
            case 84: return "diary";
            case 100: return "settings";
            case 121: return "shortcut";
            case 122: return "shortcut_2";
            case 130: return "v4_migration";
            case 140: return "pro";
            default: return caller < 0 ? "empty" : String.valueOf(caller);
        }
    }

    /** Same as {@link #callerToString(int)}. */
    public static String getCallerName(int caller) {
        return callerToString(caller);
    }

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
