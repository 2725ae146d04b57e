package com.valrato.water.alarm.ui;

import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.firstuse.QuickGoalActivity;
import com.valrato.water.alarm.ui.onboarding.IntroActivity;
import com.valrato.water.alarm.ui.pref.PrefActivity;

import app.alarm.DrinkLogCrudIntent;
import app.dashboard.DashboardFragment;
import app.handlers.AppState;
import app.handlers.CallbackHandler;
import app.notification.ReminderHelper;
import app.ui.DrawerToggle;
import app.ui.EndTimeSetListener;
import app.ui.MainView;
import app.ui.StartTimeSetListener;

import diary.DiaryFragment2;

import profile.ProfileFragment;

import drawer.DrawerHost;
import drawer.DrawerViews;

/**
 * The main screen: a toolbar and a side drawer around the content, whose home is the diary.
 * Other parts of the app open it through the intents below, each with the caller's code.
 */
public class MainActivity extends DrawerActivity implements MainView {

    public static final String TAG = "MainActivity";

    public static final String EXTRA_CALLER = "mainactivity.caller";
    public static final String EXTRA_TIME = "mainactivity.time";
    public static final String EXTRA_CUP_ID = "mainactivity.cupid";
    public static final String EXTRA_FROM_WIDGET = "mainactivity.fromwidget";

    /** The identifier by which the app's pages open the statistics dashboard in the drawer. */
    public static final long DRAWER_DASHBOARD = 40L;

    /** Request code of the settings; their result is RESULT_OK once they changed the user's data. */
    public static final int REQUEST_SETTINGS = 1040;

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

    /** Shows the signed-in account in the drawer's header. */
    private final ActivityHelper accountHeader = new ActivityHelper(this);

    /** Asked first on a back press while the diary is shown (it may turn its pages back). */
    private CallbackHandler resumeCallback;

    /** Opens the diary's date picker from the toolbar's title. */
    private DiaryFragment2.DateClickListener dateClickListener;

    public static Intent createIntent(Context context, int caller) {
        // NEW_TASK lets widgets, notifications and services start it from outside an activity;
        // CLEAR_TOP removes screens above an existing instance.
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
        // UPDATE_CURRENT: one request code holds one PendingIntent whose caller extra the latest
        // call replaces, so callers that must coexist need distinct request codes.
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
        binding.toolbar.setOnClickListener(v -> {
            if (dateClickListener != null) {
                dateClickListener.onClick(v);
            }
        });
        // With nobody signed in (after a sign-out) there is no diary: the start step leads to the intro.
        if (savedInstanceState == null && AppState.hasSession()) {
            showDiary();
            // Only on a fresh creation: a recreated screen still holds the same intent and would
            // log its cup a second time.
            logCup(getIntent());
        }
        // Runs on every creation, recreated screens included.
        initDataLoad();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent returns this newest intent from now on, not the one that first created the
        // screen.
        setIntent(intent);
        logCup(intent);
    }

    /**
     * The cup of a shortcut or widget intent (createIntent's cup id) is logged for its caller,
     * once: not again when Recents hands the same intent on.
     */
    private void logCup(Intent intent) {
        String cupId = intent == null ? null : intent.getStringExtra(EXTRA_CUP_ID);
        if (!TextUtils.isEmpty(cupId) && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // An intent without a caller logs with -1.
            DrinkLogCrudIntent.newDbCreateRequest(intent.getIntExtra(EXTRA_CALLER, -1), cupId).startService(this);
        }
    }

    /** On each return the start step runs again (all data deleted in the settings: first use). */
    @Override
    protected void onResume() {
        super.onResume();
        // The start step waits until a session has been loaded.
        if (loadedSession != null) {
            onDataLoaded();
        }
    }

    /**
     * The start step: a user without a profile goes through the intro, one without a target
     * through the quick goal; this screen then closes.
     */
    @Override
    public void onDataLoaded() {
        // A session without a profile is treated as a failed load and goes to the intro.
        if (loadedSession.getProfile() == null) {
            onDataLoadFailed();
        } else if (loadedSession.latestTarget == null) {
            startActivity(QuickGoalActivity.newIntent(this));
            // Finished so that back from the goal screen does not land on an empty main screen.
            finish();
        } else {
            // A user with a goal: re-engagement comes three days after the user last opened the
            // app; its receiver shows it only while no drink was logged, and arms it again.
            ReminderHelper.reschedule(this, ReminderHelper.REENGAGEMENT);
        }
    }

    @Override
    public void onDataLoadFailed() {
        startActivity(IntroActivity.createIntent(this));
        finish();
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        // The drawer closes first for every item, settings included.
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_diary) {
            showDiary();
        } else if (item.getItemId() == R.id.nav_statistics) {
            // Selecting the page already shown keeps its fragment and state instead of replacing
            // it.
            if (!(getContentFragment() instanceof DashboardFragment)) {
                // commitNow: the new fragment is the content as soon as this returns, so
                // getContentFragment and isOnDiaryTab see it at once.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, new DashboardFragment()).commitNow();
            }
        } else if (item.getItemId() == R.id.nav_team) {
            if (!(getContentFragment() instanceof ProfileFragment)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, new ProfileFragment()).commitNow();
            }
        } else if (item.getItemId() == R.id.nav_settings) {
            // -1 passes no caller code.
            startActivityForResult(PrefActivity.createIntent(this, -1), REQUEST_SETTINGS);
        }
        // True shows the tapped item as selected, the settings item included.
        return true;
    }

    /** The diary, the home of this screen. */
    private void showDiary() {
        if (!isOnDiaryTab()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new DiaryFragment2(), DiaryFragment2.TAG).commitNow();
        }
        // The diary item is checked even when the diary was already shown, so the drawer's mark
        // always follows.
        showDiaryTabs();
    }

    private Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public boolean isOnDiaryTab() {
        return getContentFragment() instanceof DiaryFragment2;
    }

    @Override
    public void showDiaryTabs() {
        ((NavigationView) binding.drawer.panel).setCheckedItem(R.id.nav_diary);
    }

    @Override
    public Navigator getNavigator() {
        return (identifier, fireOnClick) -> {
            MenuItem item = ((NavigationView) binding.drawer.panel).getMenu()
                    .findItem(identifier == DRAWER_DASHBOARD ? R.id.nav_statistics : R.id.nav_diary);
            ((NavigationView) binding.drawer.panel).setCheckedItem(item);
            // Without fireOnClick only the drawer's mark moves; the content stays as it is.
            if (fireOnClick) {
                onDrawerItemSelected(item);
            }
        };
    }

    @Override
    public void setDateClickListener(DiaryFragment2.DateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    @Override
    public void setResumeCallback(CallbackHandler callbackHandler) {
        this.resumeCallback = callbackHandler;
    }

    /** Back, instead of the drawer's button, while the diary shows another day than today. */
    @Override
    public void setBackEnabled(boolean enabled) {
        // The drawer indicator goes and home-as-up shows a back arrow, whose click is routed to
        // onBackPressed.
        drawerToggle.setDrawerIndicatorEnabled(!enabled);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
        drawerToggle.setToolbarNavigationClickListener(enabled ? v -> onBackPressed() : null);
    }

    /** A drink request of this screen is done: the diary shows its result. */
    @Override
    public void onEmptyCallback() {
        Fragment fragment = getContentFragment();
        if (fragment instanceof DiaryFragment2) {
            ((DiaryFragment2) fragment).onReady();
        }
    }

    @Override
    public boolean isBlocked() {
        // Locked either way, closed or open, counts as blocked.
        return binding.drawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    @Override
    public void setTitle(String title) {
        binding.toolbar.setTitle(title);
    }

    /** A screen's own title; a screen title is no date to pick. */
    @Override
    public void setToolbarTitle(String title, boolean screenTitle) {
        setTitle(title);
        if (screenTitle) {
            // Without the listener a tap on the toolbar does nothing while a screen title is
            // shown.
            dateClickListener = null;
        }
    }

    /** A screen's result changed what the app shows (premium, a full refresh): show it anew. */
    @Override
    public void setStatus() {
        invalidateOptionsMenu();
        Fragment fragment = getContentFragment();
        if (fragment != null) {
            // Detach then attach rebuilds the fragment's view on the same instance; commitNow
            // keeps both steps in order before returning.
            getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
            // Settings closed without a change of the user's data leave the screen as it is.
            setStatus();
        }
    }

    /** The reminders' start time of the given day of the week. */
    @Override
    public void showStartTimePicker(int dayOfWeek, int hour, int minute) {
        new TimePickerDialog(this, new EndTimeSetListener(this, dayOfWeek), hour, minute,
                DateFormat.is24HourFormat(this)).show();
    }

    /** The reminders' end time of the given day of the week. */
    @Override
    public void showEndTimePicker(int dayOfWeek, int hour, int minute) {
        new TimePickerDialog(this, new StartTimeSetListener(this, dayOfWeek), hour, minute,
                DateFormat.is24HourFormat(this)).show();
    }

    @Override
    public DrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    @Override
    public DrawerHost getDrawerHost() {
        return new DrawerHost(binding);
    }

    @Override
    public Toolbar getAppBar() {
        return binding.toolbar;
    }

    @Override
    public void setDrawerEnabled(boolean enabled) {
        drawerToggle.setDrawerIndicatorEnabled(enabled);
        // LOCKED_CLOSED also stops the drawer being swiped open, not only the indicator.
        binding.drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the header is not updated while the screen is not
        // visible.
        accountHeader.start();
    }

    @Override
    protected void onStop() {
        accountHeader.stop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, before any page or screen goes back.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (isOnDiaryTab() && resumeCallback != null && resumeCallback.onBackRequested(false)) {
            return;
        } else {
            super.onBackPressed();
        }
    }
}
