/*
 * Shows the profile preferences for one day: onCreate takes a caller code and a day from the
 * launch extras or the saved state and starts the base data load. onDataLoaded then places a
 * ProfilePreferenceFragment tagged "PrefFragmentProfile" with that day as its argument. As that
 * fragment's PrefHost it forwards snapshots, new intents and activity results to it, shows and
 * hides the ProgressView, and sets an OK result when preferences are reloaded. Back and the Up
 * button both leave through closeScreen, which notifies PremiumGate before finishing.
 */
package com.valrato.water.alarm.ui.pref;

import com.google.firebase.database.DataSnapshot;
import analytics.Analytics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.settings.BasePrefFragment;
import app.settings.PrefFragmentInfo;
import app.settings.PrefHost;
import app.settings.ProfilePreferenceFragment;

import com.valrato.water.alarm.R;
import app.ui.BaseActivity;
import com.valrato.water.alarm.ui.components.ProgressView;
import com.google.firebase.auth.FirebaseUser;

import premium.PremiumGate;

public class PrefActivityProfile extends BaseActivity implements PrefHost {

    public static final String TAG = Analytics.tag("PrefActivityProfile");
    /**
     * -1 stands for no caller given; getPreferenceCount returns this value unchanged.
     */
    public int caller = -1;
    /**
     * Fallback day used when there is no bundle or no "pref.profile.day" entry; the same literal
     * appears twice in onCreate, so all three must agree.
     */
    public long profileDay = -5364666000000L;
    public PrefActivityProfile() {
        super(PrefActivityProfile.class.getSimpleName());
    }

    @Override
    public final void refreshMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Drops the bar, text and container references and all child views before hiding, and does
     * nothing while progressView is null.
     */
    @Override
    public final void hideProgress() {
        if (this.progressView != null) {

            this.progressView.progressShown = false;
            this.progressView.progressBar = null;
            this.progressView.progressText = null;
            this.progressView.container = null;
            this.progressView.removeAllViews();
            this.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final void selectPartner(String partner) {
    }

    @Override
    public final void onSnapshot(DataSnapshot snapshot) {

        // Snapshots arriving before the fragment has been added are dropped, because
        // getProfileFragment returns null until then.
        Fragment fragment = getProfileFragment();
        if (fragment == null) return;

        ((PrefFragmentInfo) fragment).onStatusChanged(snapshot);
    }

    @Override
    public final void onSettingsChanged() {
    }

    @Override
    public final void onNewIntent(Intent intent) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PrefFragmentProfile");
        // Unlike getProfileFragment, a fragment of another type is skipped here instead of
        // throwing; the fragment sees the intent before super handles it.
        if (fragment != null && fragment instanceof PrefFragmentInfo) ((PrefFragmentInfo) fragment).onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PrefFragmentProfile");
        if (fragment != null && fragment instanceof PrefFragmentInfo) fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Three outcomes: null with a warning when nothing is tagged "PrefFragmentProfile", the
     * fragment when it implements PrefFragmentInfo, and a RuntimeException otherwise.
     */
    public final Fragment getProfileFragment() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PrefFragmentProfile");
        if (fragment == null) {
            Log.w(TAG, "did not found fragment with key PrefFragmentProfile");
            return null;
        }

        if (fragment instanceof PrefFragmentInfo)
            return fragment;

        throw new RuntimeException("can not cast to IPrefFragment");
    }

    @Override
    public final void onUserChanged(FirebaseUser firebaseUser) {

        Fragment fragment = getProfileFragment();
        if (fragment == null) return;

        PrefFragmentInfo info = (PrefFragmentInfo) fragment;
    }

    @Override
    public final void onPartnerConnected() {
    }

    @Override
    public final void onPermissionFlowCancelled() {
    }

    @Override
    public final void onFragmentResult(int resultCode, Intent data) {
    }

    @Override
    public final void onResume() {
        super.onResume();

        checkDataState();
    }

    @Override
    public final void setScreenKey(String screenKey) {
    }

    @Override
    public final void showPreferenceScreen(BasePrefFragment fragment) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_pref_partner_home);

        this.progressView = (ProgressView)findViewById(R.id.progress_container_1);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A fresh launch reads the intent extras, while a recreation reads the state written by
        // onSaveInstanceState; for example, a fresh launch without extras leaves caller at -1 and
        // profileDay at its fallback.
        Bundle bundle = null;
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null)
                bundle = getIntent().getExtras();
        }
        else {
            bundle = savedInstanceState;
        }

        if (bundle == null) {
            this.caller = -1;
            this.profileDay = -5364666000000L;
        }
        else {
            this.caller = bundle.getInt("pref.profile.caller", -1);
            this.profileDay = bundle.getLong("pref.profile.day", -5364666000000L);
        }

        initDataLoad();

        PremiumGate.onActivityCreated(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, otherwise a recreated screen falls back
        // to -1 and the default day.
        outState.putInt("pref.profile.caller", this.caller);
        outState.putLong("pref.profile.day", this.profileDay);
    }

    @Override
    public final void setTitle(String title) {
        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public final void reloadPreferences() {
        // Sets RESULT_OK without data; notifyDataChanged routes through here as well.
        setResult(RESULT_OK);

    }

    @Override
    public final void notifyDataChanged() {
        reloadPreferences();
    }

    @Override
    public final void notifySettingsChanged() {
    }

    @Override
    public final void showProgress() {
        if (this.progressView != null)
            this.progressView.show(Color.WHITE, Color.BLACK);
    }

    @Override
    public final String getSubtitle() {
        // Returns the same string that tags the profile fragment.
        return "PrefFragmentProfile";
    }

    @Override
    public final void onDataLoaded() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The day from onCreate is handed to the fragment under the same "pref.profile.day" key.
        long day = this.profileDay;
        Fragment fragment = new ProfilePreferenceFragment();
        Bundle args = new Bundle();
        args.putLong("pref.profile.day", day);
        fragment.setArguments(args);
        transaction.replace(R.id.fragment, fragment, "PrefFragmentProfile");
        // commit runs later on the main thread, so a lookup by tag right after this call may still
        // return null, and commit throws if called after the activity state was saved.
        transaction.commit();
    }

    @Override
    public final void onDataLoadFailed() {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The Up button takes the same path as back, through closeScreen.
        if (itemId == android.R.id.home) {

            closeScreen();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final int getPreferenceCount() {
        return caller;
    }

    @Override
    public final void onBackPressed() {

        // Back skips super and goes through closeScreen, so PremiumGate is notified before
        // finish.
        closeScreen();
    }

    /**
     * Both exits run through here so PremiumGate hears of the close before finish.
     */
    public final void closeScreen() {

        PremiumGate.onActivityClosing(this);
        finish();
    }

    /**
     * Bound in onCreate; null before that or when the layout lacks the view, which showProgress
     * and hideProgress both check.
     */
    public ProgressView progressView;
}
