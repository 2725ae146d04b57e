package com.valrato.water.alarm.ui.pref;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.components.ProgressView;

import analytics.Analytics;
import app.settings.AchievementsPrefFragment;
import app.settings.BasePrefFragment;
import app.settings.ConnectionsPrefFragment;
import app.settings.PartnerConnectionsPrefFragment;
import app.settings.PrefFragmentInfo;
import app.settings.PrefHost;
import app.settings.RootPreferenceFragment;
import app.settings.SettingsFragment;
import app.ui.BaseActivity;
import premium.PremiumGate;

/**
 * The settings screen: hosts the main settings (key "PrefFragmentRoot") and the sub-screens they
 * open (achievements, partner connections and one partner, data clean-up), one at a time, each
 * added on a back stack so Back returns to the screen before. It is opened on the main settings,
 * or on one sub-screen through {@link #createIntent}; its result is RESULT_OK once a screen changed
 * the user's data.
 */
public class PrefActivity extends BaseActivity implements PrefHost {

    /**
     * Tag under which this screen is known to Analytics.
     */
    public static final String TAG = Analytics.tag("PrefActivity");

    /**
     * Extras read by onCreate. onSaveInstanceState writes the same keys, so a recreated instance
     * reads them the same way as a new one.
     */
    public static final String EXTRA_CALLER = "pref.caller";
    public static final String EXTRA_FRAGMENT_KEY = "pref.fragment.key";
    public static final String EXTRA_SCREEN_ONLY = "pref.fragment.only";
    /**
     * The same string keys the partner id in a partner screen's arguments (createScreen) and in
     * the result (EXTRA_RESULT_PARTNER).
     */
    public static final String EXTRA_PARTNER_ID = "pref.partner.sync.id";

    /** The result extra naming the partner whose screen was shown last. */
    public static final String EXTRA_RESULT_PARTNER = "pref.partner.sync.id";

    /** Request code under which the weather chooser answers the main settings screen. */
    public static final int WEATHER_REQUEST_CODE = 23;

    /**
     * createScreen maps each key to its screen. Screens are added and stacked under their
     * getKey().
     */
    public static final String KEY_ROOT = "PrefFragmentRoot";
    public static final String KEY_DATA = "PrefFragmentData";
    public static final String KEY_ACHIEVEMENTS = "PrefFragmentAchievements";
    public static final String KEY_CONNECTIONS = "PrefFragmentConnections";
    public static final String KEY_PARTNER_CONNECTION = "PrefFragmentPartnerConnection";

    /** Caller code of the screen that opened this one (BaseActivity.callerToString), or -1. */
    public int caller = -1;
    /** The screen to open at start; the main settings when null. */
    public String startKey = null;
    /** True: only the start screen is shown, and Back from it closes the activity. */
    public boolean startScreenOnly = false;
    /** The partner of a partner screen opened at start. */
    public String partnerId = null;
    /** The unique id of the partner whose screen was shown last. */
    public String screenKey = null;

    public ProgressView progressView;

    /** The result data set once a partner connected; kept when later changes set the result. */
    private Intent partnerResult = null;

    public PrefActivity() {
        super(PrefActivity.class.getSimpleName());
    }

    /**
     * Opens the settings on the screen with the key fragmentKey ("PrefFragmentRoot", "PrefFragmentData",
     * "PrefFragmentAchievements", "PrefFragmentConnections" or "PrefFragmentPartnerConnection",
     * the last with partnerId); screenOnly shows that screen alone, without the main settings
     * below it.
     */
    public static Intent createIntent(Context context, int caller, String fragmentKey, boolean screenOnly, String partnerId) {
        Intent intent = new Intent(context, PrefActivity.class);
        intent.putExtra(EXTRA_CALLER, caller);
        // Without a key, onCreate reads null, createScreen answers null and onDataLoaded opens the
        // main settings.
        if (fragmentKey != null) {
            intent.putExtra(EXTRA_FRAGMENT_KEY, fragmentKey);
        }
        intent.putExtra(EXTRA_SCREEN_ONLY, screenOnly);
        if (partnerId != null) {
            intent.putExtra(EXTRA_PARTNER_ID, partnerId);
        }
        return intent;
    }

    /** Opens the main settings. */
    public static Intent createIntent(Context context, int caller) {
        return createIntent(context, caller, KEY_ROOT, false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_pref_partner_home);
        progressView = findViewById(R.id.progress_container_1);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_settings);
        }

        // After recreation the saved state, not the intent, names the start screen and the caller.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            caller = bundle.getInt(EXTRA_CALLER, -1);
            startKey = bundle.getString(EXTRA_FRAGMENT_KEY);
            startScreenOnly = bundle.getBoolean(EXTRA_SCREEN_ONLY, false);
            partnerId = bundle.getString(EXTRA_PARTNER_ID);
        }

        // The title follows the screen on top, also when Back pops one.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof PrefFragmentInfo) {
                    setTitle(((PrefFragmentInfo) fragment).getTitle());
                }
                // The menu is rebuilt for the new top screen.
                invalidateOptionsMenu();
            }
        });

        initDataLoad();
        PremiumGate.onActivityCreated(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_CALLER, caller);
        outState.putString(EXTRA_FRAGMENT_KEY, startKey);
        outState.putBoolean(EXTRA_SCREEN_ONLY, startScreenOnly);
        outState.putString(EXTRA_PARTNER_ID, partnerId);
    }

    /**
     * The user's data is there: the first screen is added, unless the fragment manager kept the
     * screens of an earlier instance.
     */
    @Override
    public void onDataLoaded() {
        // A screen already in the container is kept, whether the fragment manager restored it
        // after recreation or an earlier call added it. Adding again would put a second copy on
        // top.
        if (getCurrentFragment() != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        BasePrefFragment start = createScreen(startKey, partnerId);
        // One screen alone, with no back stack entry, so Back from it finishes. This happens when
        // the key is unknown or a partner key has no id (the main settings are shown instead),
        // when only the start screen is wanted, or when the start screen is the main settings
        // anyway.
        if (start == null || startScreenOnly || KEY_ROOT.equals(start.getKey())) {
            if (start == null) {
                start = new SettingsFragment();
                start.initArguments();
            }
            // commit would throw IllegalStateException once the state is saved. With
            // commitAllowingStateLoss a transaction made then may be lost on recreation.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment, start, start.getKey())
                    .commitAllowingStateLoss();
            return;
        }
        // The main settings stay below the requested screen, so Back leads to them.
        BasePrefFragment root = new SettingsFragment();
        root.initArguments();
        // Two transactions. The first is off the back stack and is the floor popping returns to.
        // The second is recorded, so popBackStack undoes only it.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment, root, root.getKey())
                .commitAllowingStateLoss();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment, start, start.getKey())
                .addToBackStack(start.getKey())
                .commitAllowingStateLoss();
    }

    /** Nobody is signed in: there are no settings to show. */
    @Override
    public void onDataLoadFailed() {
        finish();
    }

    /** A node of the user's data changed: the screen on top hears of it. */
    @Override
    public void onSnapshot(DataSnapshot snapshot) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PrefFragmentInfo) {
            ((PrefFragmentInfo) fragment).onStatusChanged(snapshot);
        }
    }

    /**
     * The screen for a key, with its arguments; null for an unknown key. A partner screen needs
     * the partner's id.
     */
    public static BasePrefFragment createScreen(String key, String partnerId) {
        BasePrefFragment fragment;
        if (KEY_ROOT.equals(key)) {
            fragment = new SettingsFragment();
        } else if (KEY_DATA.equals(key)) {
            fragment = new RootPreferenceFragment();
        } else if (KEY_ACHIEVEMENTS.equals(key)) {
            fragment = new AchievementsPrefFragment();
        } else if (KEY_CONNECTIONS.equals(key)) {
            fragment = new ConnectionsPrefFragment();
        } else if (KEY_PARTNER_CONNECTION.equals(key) && !TextUtils.isEmpty(partnerId)) {
            fragment = new PartnerConnectionsPrefFragment();
        } else {
            return null;
        }
        fragment.initArguments();
        if (fragment instanceof PartnerConnectionsPrefFragment) {
            // The same string as EXTRA_PARTNER_ID, under which the partner screen finds its
            // partner.
            fragment.getArguments().putString("pref.partner.sync.id", partnerId);
        }
        return fragment;
    }

    public final Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A partner's sign-in answers through a new intent to this activity.
        Fragment fragment = getCurrentFragment();
        // The top screen sees the intent before the activity's own handling.
        if (fragment instanceof PrefFragmentInfo) {
            ((PrefFragmentInfo) fragment).onNewIntent(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens the settings open through the activity answer the screen on top.
        Fragment fragment = getCurrentFragment();
        // Every result reaches the top screen whatever its request code, so a screen has to match
        // the codes it asked with.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and the Up button pop one screen while any is stacked. Only from the bottom screen
        // does the activity close, and PremiumGate hears of it first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        PremiumGate.onActivityClosing(this);
        finish();
    }

    // ---- PrefHost

    @Override
    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** The caller code this screen was opened with. */
    @Override
    public int getPreferenceCount() {
        return caller;
    }

    @Override
    public void showPreferenceScreen(BasePrefFragment preferenceFragment) {
        // No screen is added once the activity is finishing.
        if (preferenceFragment == null || isFinishing()) {
            return;
        }
        // Each screen shown is stacked under its key, so Back returns to the one that opened it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, preferenceFragment, preferenceFragment.getKey())
                .addToBackStack(preferenceFragment.getKey())
                .commitAllowingStateLoss();
    }

    @Override
    public void setScreenKey(String partnerUniqueId) {
        // The last of setScreenKey and selectPartner wins; onPartnerConnected sends that id.
        screenKey = partnerUniqueId;
    }

    @Override
    public void selectPartner(String partnerId) {
        screenKey = partnerId;
    }

    @Override
    public void notifySettingsChanged() {
        notifyDataChanged();
    }

    /** A partner now has its permissions: the caller may sync it. */
    @Override
    public void onPartnerConnected() {
        Intent result = new Intent();
        // Without a selected partner the result carries no partner extra.
        if (screenKey != null) {
            result.putExtra(EXTRA_RESULT_PARTNER, screenKey);
        }
        // Kept so that later calls to notifyDataChanged send the same data instead of dropping the
        // partner extra.
        partnerResult = result;
        setResult(RESULT_OK, result);
    }

    /** The partner screen, disabled while the permission flow ran, is usable again. */
    @Override
    public void onPermissionFlowCancelled() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PartnerConnectionsPrefFragment) {
            PartnerConnectionsPrefFragment partnerFragment = (PartnerConnectionsPrefFragment) fragment;
            partnerFragment.refreshPartnerPreferences();
            // The fragment may have no preference screen yet.
            if (partnerFragment.getPreferenceScreen() != null) {
                partnerFragment.getPreferenceScreen().setEnabled(true);
            }
        }
    }

    @Override
    public void onSettingsChanged() {
        notifyDataChanged();
    }

    @Override
    public String getSubtitle() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PrefFragmentInfo) {
            return ((PrefFragmentInfo) fragment).getKey();
        }
        // Before any screen is added, the requested start key, else the main settings.
        return startKey != null ? startKey : KEY_ROOT;
    }

    @Override
    public void showProgress() {
        // Null when the layout has no progress container.
        if (progressView != null) {
            progressView.show(Color.WHITE, Color.BLACK);
        }
    }

    @Override
    public void hideProgress() {
        if (progressView != null) {
            progressView.reset();
        }
    }

    @Override
    public void notifyDataChanged() {
        // partnerResult is null until a partner connected, so the result then carries no data.
        // Afterwards it keeps naming the partner.
        setResult(RESULT_OK, partnerResult);
    }

    /**
     * A dialog shown over the main settings without a target fragment (the weather chooser)
     * answers here; its answer goes to the screen on top.
     */
    @Override
    public void onFragmentResult(int resultCode, Intent data) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            // Every such answer arrives with WEATHER_REQUEST_CODE, whichever screen is on top.
            fragment.onActivityResult(WEATHER_REQUEST_CODE, resultCode, data);
        }
    }

    @Override
    public void reloadPreferences() {
        notifyDataChanged();
    }

    @Override
    public void refreshMenu() {
        invalidateOptionsMenu();
    }
}
