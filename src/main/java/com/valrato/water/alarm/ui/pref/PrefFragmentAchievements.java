/*
 * Achievements settings screen inflated from pref_achievements. Clicks on the start-fresh and
 * count-all entries log an analytics event and then launch AchievementCheckerActivity: start-fresh
 * passes the day key of today's achievement record, and count-all passes null. When that activity
 * returns under request code 1100 the host is told the check finished, and a toast appears on
 * success. Turning off the popup checkbox is logged as well.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.AnalyticsTracker;
import com.valrato.water.alarm.database.DatabaseRefs;
import com.valrato.water.alarm.database.store.AchievementStore;
import com.valrato.water.alarm.ui.achievements.AchievementCheckerActivity;
import com.valrato.water.alarm.util.day.DailyRecordFactory;

import java.util.List;

public class PrefFragmentAchievements extends BasePrefPreferenceFragment {

    public static Fragment newInstance() {
        // Both arguments null means no sub key is stored, and fireOnClick reads as false.
        return newInstanceWithArgs((String) null, (Boolean) null);
    }

    public static Fragment newInstanceWithArgs(String subKey, Boolean fireOnClick) {
        BasePrefPreferenceFragment frag = new PrefFragmentAchievements();
        frag.putArguments(subKey, fireOnClick);
        return frag;
    }


    @Override
    public int getPreferencesResource() {
        return R.xml.pref_achievements;
    }

    @Override
    public List<Preference> createExtraPreferences() {
        return null;
    }


    @Override
    public String getScreenTitle() {
        return getString(R.string.nav_title_achievements);
    }


    @Override
    public String getParentKey() {
        return "PrefFragmentRoot";
    }

    @Override
    public String getFragmentKey() {
        return "PrefFragmentAchievements";
    }

    @Override
    public void bindPreference(String key, Preference preference) {
        // The key is never null here, because registerPreference skips keyless preferences.
        if(key.equals(getString(R.string.preference_achievements_show_popup_key))) {
            setupShowPopupPreference(preference);
        } else if(key.equals(getString(R.string.preference_achievements_start_fresh_key))) {
            setupStartFreshPreference(preference);
        } else if(key.equals(getString(R.string.preference_achievements_count_all_key))) {
            setupCountAllPreference(preference);
        }
    }

    private void setupCountAllPreference(Preference preference) {
    }

    private void setupStartFreshPreference(Preference preference) {
    }

    private void setupShowPopupPreference(Preference preference) {
    }


    @Override
    protected void onPreferenceRegistered(String key, Preference preference) {

    }

    @Override
    protected boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean newValue) {
        // Only disabling the popup is tracked; enabling it sends no event.
        if(key.equals(getString(R.string.preference_achievements_show_popup_key))) {
            if(!newValue) {
                AnalyticsTracker.getInstance(getActivity()).trackAchievementPopupDisabled(getActivity());
            }
        }
        return false;
    }

    @Override
    public boolean onPreferenceClicked(String key, Preference preference) {
        // Returning true marks the click as handled, so no further click handling runs for the
        // popup entry.
        if(key.equals(getString(R.string.preference_achievements_show_popup_key))) {
            return true;
        } else if(key.equals(getString(R.string.preference_achievements_start_fresh_key))) {
            AnalyticsTracker.getInstance(getActivity()).trackAchievementsStartFresh(getActivity());

            // Today's date comes from AchievementStore, is turned into a daily record, and that
            // record's day is converted into the database day key.
            final String achievementKey = DatabaseRefs.getDayKey(DailyRecordFactory.create(AchievementStore.getInstance().getToday()).getDay());

            // Request code 1100 must match the check in onActivityResult.
            startActivityForResult(AchievementCheckerActivity.createIntent(getActivity(), achievementKey), 1100);
            return true;
        } else if(key.equals(getString(R.string.preference_achievements_count_all_key))) {
            AnalyticsTracker.getInstance(getActivity()).trackAchievementsCountAll(getActivity());

            // Passes null instead of a day key.
            startActivityForResult(AchievementCheckerActivity.createIntent(getActivity(), null), 1100);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1100) {
            // The host is notified for every result code, including cancellation.
            callback.onAchievementCheckFinished();
            if(resultCode == Activity.RESULT_OK) {
                // The toast appears only when the checker returned RESULT_OK.
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onIntentReceived(Intent intent) {

    }
}
