/*
 * Holds a screen back until its content and its data are both ready, then sends the user to
 * whichever setup step is still pending or hands control to the subclass. onCreate first stops on
 * missing permissions, a wrong installed app, a pending initial sync or a pending local data
 * migration. Otherwise it registers this activity with AchievementStore under screenName.
 * onPrepared, onDataReady, onSecurityChanged and onSecurityRefresh all funnel into tryProceed,
 * which checks the same readiness flags each time. The pause, stop, save-state and destroy
 * callbacks clear those flags and remove the store listener, so a screen that is no longer in the
 * foreground does not move on.
 */
package com.valrato.water.alarm.ui;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.sync.AchievementStore;
import com.valrato.water.alarm.data.sync.AppComponent;
import com.valrato.water.alarm.data.sync.InitCallback;
import com.valrato.water.alarm.share.util.ColorUtils;
import com.valrato.water.alarm.ui.firstuse.InitialSyncActivity;
import com.valrato.water.alarm.ui.firstuse.IntroActivity;
import com.valrato.water.alarm.ui.firstuse.QuickGoalActivity;
import com.valrato.water.alarm.util.AppInfo;
import com.valrato.water.alarm.util.DialogUtils;
import com.valrato.water.alarm.util.LogUtils;
import com.valrato.water.alarm.util.PermissionUtils;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.valrato.water.alarm.v4migration.MigrationUtils;
import com.valrato.water.alarm.v4migration.V4BetaPerfOptiActivity;
import com.valrato.water.alarm.v4migration.V4LocalDataMigrationActivity;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

public abstract class BaseSecurityActivity extends BaseActivity implements InitCallback {

    /**
     * screenName is the key under which this screen is added to, removed from and released by
     * AchievementStore.
     */
    public BaseSecurityActivity(String screenName) {
        this.screenName = screenName;
    }
    protected static final String logTag =
            LogUtils.makeLogTag(BaseSecurityActivity.class);
    private final String screenName;
    /**
     * Set only by onDataReady and cleared in onCreate and onDestroy; tryProceed waits until both
     * this and contentReady are true.
     */
    private boolean dataLoaded = false;
    /**
     * Set only by onPrepared and cleared on pause, stop and destroy, so after the screen returns
     * to the foreground onPrepared must run again before tryProceed gets past its first check.
     */
    private boolean contentReady = false;
    /**
     * Records that onReadyToStart has already run for this instance; every later successful pass
     * of tryProceed calls onAlreadyStarted instead.
     */
    private boolean initialized = false;
    private boolean resumed = false;
    /**
     * Also sets resumed, so isResumed is true even if this arrives before onResume.
     */
    protected void onPrepared() {
        contentReady = true;
        resumed      = true;
        tryProceed();
    }
    protected void onDataReady() {
        dataLoaded = true;
        resumed    = true;
        tryProceed();
    }
    public boolean isDataLoaded() {
        return dataLoaded;
    }
    /**
     * Reads false once finish() has been called, even if the resumed flag is still set.
     */
    protected boolean isResumed() {
        return resumed && !isFinishing();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        resumed    = false;
        dataLoaded = false;
        initialized = false;
        // When this check fails the rest of onCreate is skipped, including listener registration
        // and the task description.
        if(!PermissionUtils.checkPermissions(this, logTag)) {
            return;
        }
        if(AppInfo.isWrongAppInstalled(this)) {
            // The dialog's button opens the store listing and finishes this screen; the early
            // return keeps the listener unregistered.
            DialogUtils.showDialog(this, getString(R.string.logon_skip_login_warning_dialog_title),
                            ColorUtils.formatText(getString(R.string.dialog_message_wrong_app_use_pro_version)),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppInfo.showAppInStore(BaseSecurityActivity.this, "com.valrato.water.alarm");
                                                finish();
                                            }
                                        });
            return;
        }
        // A pending sync or migration hands over to that screen, which also finishes this one.
        if(AppComponent.getInstance(this).needsInitialSync()) {
            startInitialSync();
            return;
        }
        if(MigrationUtils.needsLocalDataMigration(this)) {
            startMigration();
            return;
        }
        // From here the store can call this activity back through InitCallback.
        AchievementStore.addListener(screenName, this);
        applyTaskDescription();
    }
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
        // Registers again under the same conditions that onCreate used, so the listener tracks the
        // started period that onStop ends.
        if(!MigrationUtils.needsLocalDataMigration(this) && !AppComponent.getInstance(this).needsInitialSync()) {
            AchievementStore.addListener(screenName, this);
        }
    }
    @Override
    protected void onPause() {
        resumed     = false;
        contentReady = false;
        super.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        resumed = false;
        // The removal only happens when nothing is pending; if a sync or migration is pending,
        // neither onCreate nor onStart added a listener.
        if(!MigrationUtils.needsLocalDataMigration(this) && !AppComponent.getInstance(this).needsInitialSync()) {
            AchievementStore.removeListener(screenName);
            super.onSaveInstanceState(bundle);
        } else {
            super.onSaveInstanceState(bundle);
        }
    }
    @Override
    protected void onStop() {
        resumed     = false;
        contentReady = false;
        if(!MigrationUtils.needsLocalDataMigration(this) && !AppComponent.getInstance(this).needsInitialSync()) {
            AchievementStore.removeListener(screenName);
            super.onStop();
        } else {
            super.onStop();
        }
    }
    @Override
    protected void onDestroy() {
        resumed     = false;
        dataLoaded = false;
        initialized = false;
        contentReady = false;
        if(!MigrationUtils.needsLocalDataMigration(this) && !AppComponent.getInstance(this).needsInitialSync()) {
            AchievementStore.removeListener(screenName);
            super.onDestroy();
        } else {
            super.onDestroy();
        }
    }
    /**
     * Called by tryProceed on each pass after the first one that succeeds.
     */
    protected abstract void onAlreadyStarted();
    protected abstract void onReadyToStart();
    /**
     * Empty hook that runs right after onReadyToStart, and only on that first pass.
     */
    protected void onPostStart() {

    }
    @Override
    public void onSecurityChanged() {
        tryProceed();
    }
    @Override
    public void onSecurityRefresh() {
        tryProceed();
    }
    protected void startIntro() {
        // Each start method releases this screen in the store, opens the next activity and
        // finishes this one.
        AchievementStore.releaseScreen(screenName);
        startActivity(IntroActivity.newIntent(this));
        finish();
    }
    private void startQuickGoal() {
        AchievementStore.releaseScreen(screenName);
        startActivity(QuickGoalActivity.newIntent(this));
        finish();
    }
    private void startMigration() {
        AchievementStore.releaseScreen(screenName);
        startActivity(V4LocalDataMigrationActivity.newIntent(this));
        finish();
    }
    private void startInitialSync() {
        AchievementStore.releaseScreen(screenName);
        startActivity(InitialSyncActivity.newIntent(BaseSecurityActivity.this));
        finish();
    }

    private void startBetaOpti() {
        AchievementStore.releaseScreen(screenName);
        startActivity(V4BetaPerfOptiActivity.newIntent(getApplicationContext()));
        finish();
    }
    // Once data and content are ready, opens the first pending setup screen or starts this one
    private void tryProceed() {
        if(!dataLoaded || !contentReady) {
            return;
        }
        // If the store is missing or still loading, this waits for a later onSecurityChanged or
        // onSecurityRefresh call to try again.
        if(!AchievementStore.isLoaded() || AchievementStore.isLoading()) {
            return;
        }
        // The first pending step in this order wins: sync, migration, intro, beta optimisation,
        // goal. For example, with the intro done but both the beta optimisation and the goal
        // pending, the beta optimisation screen opens.
        if(AppComponent.getInstance(this).needsInitialSync()) {
            startInitialSync();
            return;
        }
        if (MigrationUtils.needsLocalDataMigration(getApplicationContext())) {
            startMigration();
            return;
        }
        if(!AchievementStore.isIntroDone()) {
            startIntro();
            return;
        }
        if(!AchievementStore.isBetaPerfOptiDone()) {
            startBetaOpti();
            return;
        }
        if(!AchievementStore.isGoalSet()) {
            startQuickGoal();
            return;
        }
        // Example: the first successful pass runs onReadyToStart and then onPostStart; a later
        // onSecurityRefresh reaches onAlreadyStarted.
        if(!initialized) {
            initialized = true;
            onReadyToStart();
            onPostStart();
        } else {
            onAlreadyStarted();
        }
    }
    @Override
    public void onUserChanged(final FirebaseUser user) {
    }
    @Override
    public void onDataChanged(DataSnapshot dataSnapshot) {
    }
    private void applyTaskDescription(){
        // Runs only on API 21 and above. It sets the recents entry to a fixed label, the app icon
        // and the hc_status_bar theme colour, and falls back to the colour resource when the theme
        // does not define it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_unframed_colored);
            int colorPrimary = SnackbarUtils.getThemeColor(this, R.attr.hc_status_bar, R.color.hc_light_status_bar);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription("Hydrillo", icon, colorPrimary);
            setTaskDescription(taskDesc);
            icon.recycle();
        }
    }
}
