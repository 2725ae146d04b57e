/*
 * Shows the current daily target: onDataLoaded calls prepareView, which derives the day's
 * AchievementState from AppState's current day, marks the screen ready and puts a new
 * DailyTargetFragment under a fixed tag. Its DrinkLogView methods mostly pass AppState values
 * through or answer with fixed defaults. Snapshots keyed "trgt", "wgt", "lfstl" or "wtr" go
 * through setCallback, which notifies the tagged fragment where needed and returns an OK result
 * flagged as changed. PremiumGate is told when the screen opens and when it closes.
 */
package com.valrato.water.alarm.ui.pref;

import com.google.firebase.database.DataSnapshot;
import analytics.Analytics;

import app.handlers.AppState;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import app.ui.BaseActivity;

import diary.DailyTargetFragment;
import diary.DiaryMenuHost;
import diary.DiaryView;
import diary.DrinkLogView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

import premium.PremiumGate;
import achievements.AchievementState;
import achievements.WeightQueries;

public class PrefActivityCurrentTarget extends BaseActivity implements DrinkLogView {

    public static final String TAG = Analytics.tag("PrefActivityCurrentTarget");
    /**
     * Stays false until prepareView runs; isTutorialShown and isNetworkAvailable both report it,
     * so before the data is loaded both answer false.
     */
    public boolean targetReady = false;
    /**
     * Null until prepareView computes it from AppState's current day; getDayState returns it as
     * is.
     */
    public AchievementState targetHolder;

    public PrefActivityCurrentTarget() {
        super(PrefActivityCurrentTarget.class.getSimpleName());
    }

    @Override
    public final void setEmptyState(boolean visible) {

    }


    @Override
    public final void showLoading() {

    }

    @Override
    public final void hideLoading() {

    }

    @Override
    public final void refresh() {

    }

    @Override
    public final boolean isTutorialShown() {
        return targetReady;
    }

    @Override
    public final AchievementState getDayState() {
        return this.targetHolder;
    }

    /**
     * PremiumGate is told first because super.onBackPressed finishes the activity.
     */
    @Override
    public final void onBackPressed() {
        PremiumGate.onActivityClosing(this);
        super.onBackPressed();
    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_pref_target_home);

        // Set up the toolbar.
        setSupportActionBar(findViewById(R.id.toolbar));
        if(getSupportActionBar() != null) {

            getSupportActionBar().setTitle(R.string.kext_current_goal);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        try {

            // After recreation the fragment manager may still hold the target fragment from the
            // previous instance. It is removed here, and prepareView then adds a fresh one under
            // the same tag once the data is loaded.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DAILY_TARGET_FRAGMENT);
            if (fragment != null) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                // commitNow removes the old fragment synchronously, so it is already gone before
                // initDataLoad starts and setCallback cannot find it under the shared tag.
                transaction.commitNow();
            }
        }
        catch (Exception e) {

            // A failed removal is only logged; the data load below still starts, and the replace
            // in prepareView swaps out whatever fragment is in the container.
            Log.e(TAG, "error while removing old goal fragments", e);
        }

        // onDataLoaded builds the fragment through prepareView; until that has run, the fragment
        // lookups in setCallback find nothing.
        initDataLoad();

        PremiumGate.onActivityCreated(this);
    }

    /**
     * Each of the four known keys sets the result below whether or not the fragment exists: "trgt"
     * and "wgt" make the fragment reload the selected day, "wtr" calls onDataCleared, and "lfstl"
     * only looks the fragment up. For example, a "wgt" snapshot arriving before prepareView finds
     * no fragment but still marks the target as changed.
     */
    @Override
    public final void setCallback(DataSnapshot snapshot) {

        if (TextUtils.equals(snapshot.getKey(), "trgt")) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DAILY_TARGET_FRAGMENT);
            if (fragment != null) {
                DiaryView view = (DiaryView) fragment;
                DailyRecord dailyGoal = AppState.getInstance().latestTarget;
                view.onDaySelected();
            }
        }
        else if (TextUtils.equals(snapshot.getKey(), "wgt")) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DAILY_TARGET_FRAGMENT);
            if (fragment != null) {
                DiaryView view = (DiaryView) fragment;
                DrinkLog stats = AppState.getInstance().lastWeight;
                // The weight changed, so the fragment reloads the selected day with it.
                view.onDaySelected();
            }
        }
        else if (TextUtils.equals(snapshot.getKey(), "lfstl")) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DAILY_TARGET_FRAGMENT);
            if (fragment != null) {
                DiaryView view = (DiaryView) fragment;
                DayLifestyle currentGoal = AppState.getInstance().latestLifestyle;
            }
        }
        else if(TextUtils.equals(snapshot.getKey(), "wtr")) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DAILY_TARGET_FRAGMENT);
            if (fragment != null) {
                DiaryView view = (DiaryView) fragment;
                WeatherData currentEntry = AppState.getInstance().latestWeather;
                view.onDataCleared();
            }
        }
        else {

            // Any other key, say "abc", leaves the activity result untouched.
            return;
        }

        // set the activity result
        Intent intent = new Intent();
        // The caller can read this flag from the returned intent; repeated snapshots overwrite the
        // result with the same values.
        intent.putExtra("daily.target.changed", true);
        setResult(RESULT_OK, intent);
    }

    /**
     * One tag ties together the stale-fragment removal in onCreate, the lookups in setCallback and
     * the replace in prepareView, so all three act on the same fragment.
     */
    private static final String DAILY_TARGET_FRAGMENT = "diary-pref-current-goal";


    @Override
    public final void onResume() {
        super.onResume();

        // Checks on every return to the foreground whether the data was (re)loaded meanwhile.
        checkDataState();
    }

    @Override
    public final void onDataLoaded() {
        prepareView();
    }

    @Override
    public final void onSnapshot(DataSnapshot snapshot) {
        setCallback(snapshot);
    }

    @Override
    public final void prepareView() {

        // The state and the flag are set before the fragment is created, so getDayState and
        // isTutorialShown already report the loaded day once the fragment is attached.
        this.targetHolder = WeightQueries.getState(AppState.getInstance().getCurrentDay());
        this.targetReady = true;

        DailyTargetFragment fragment = new DailyTargetFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, fragment, PrefActivityCurrentTarget.DAILY_TARGET_FRAGMENT);
        // replace leaves a single fragment in the container even if prepareView runs again. The
        // synchronous commit that tolerates state loss also runs after the activity state was
        // saved, though such a change may then not be restored with that state.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public final void unsubscribeAll() {

    }

    @Override
    public final void onBrateVelCompleted(ArrayList entries) {

    }

    /**
     * The list-related queries answer with fixed defaults: zero counts and totals, and null from
     * getEntries and getNavigator.
     */
    @Override
    public final int getDrinkCount() {
        return 0;
    }

    @Override
    public final DiaryMenuHost getEntries() {

        return null;
    }

    @Override
    public final void deleteEntry(WeatherData weatherData) {

    }

    @Override
    public final void applyEntryChange(boolean success, WeatherData entry) {

    }

    /**
     * Returns the same AppState weight that the "wgt" branch of setCallback reacts to.
     */
    @Override
    public final DrinkLog getStats() {
        return AppState.getInstance().lastWeight;
    }

    @Override
    public final void reload() {

    }

    @Override
    public final void showMessage(String msg) {

    }

    @Override
    public final boolean hasPartnerConnection(String key) {
        return false;
    }

    @Override
    public final NursingState getUserSettings() {
        return AppState.getInstance().nursing;
    }

    @Override
    public final WeatherData getCurrentEntry() {
        return AppState.getInstance().latestWeather;
    }

    @Override
    public final DiaryView getNavigator() {
        return null;
    }

    @Override
    public final boolean isNetworkAvailable() {
        return targetReady;
    }

    @Override
    public final void updateTotal(int total, boolean rebuildList) {

    }

    @Override
    public final HashMap<String, WaterIntake> getEntriesByKey() {
        return AppState.getInstance().dayLog;
    }

    @Override
    public final long getGoalAmount() {
        return AppState.getInstance().intake;
    }

    @Override
    public final DailyRecord getDailyRecord() {
        return AppState.getInstance().latestTarget;
    }

    @Override
    public final boolean isUnitMetric() {
        // Always true here.
        return true;
    }

    @Override
    public final int getCurrentTotal() {
        return 0;
    }

    @Override
    public final DayLifestyle getCupList() {
        return AppState.getInstance().latestLifestyle;
    }

    @Override
    public final UserProfile getProfile() {

        return AppState.getInstance().getProfile();
    }

    @Override
    public final PregnancyState getPartnerInfo() {
        return AppState.getInstance().pregnancy;
    }

    @Override
    public final boolean isSyncEnabled() {
        return false;
    }
}
