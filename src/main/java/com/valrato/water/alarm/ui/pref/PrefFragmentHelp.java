/*
 * Builds the help screen of the settings from the pref_help XML and routes taps on its entries. A
 * tap on the contact entry opens a contact action filled from values held in the AchievementStore
 * singleton. Taps on about, promotion code and data hand a new sub-fragment to the host callback,
 * and the two policy entries open fixed web pages. When preferences are bound, the contact entry
 * gets a fixed support address as its summary and the about entry gets the version name.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import androidx.annotation.Nullable;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.database.store.AchievementStore;
import com.valrato.water.alarm.util.AppInfo;
import com.valrato.water.alarm.util.SnackbarUtils;

import java.util.List;

/**
 * Fragment for the help section
 * <ul>
 * <li>contact</li>
 * <li>about</li>
 * <li>promotion code</li>
 * <li>data</li>
 * <li>privacy policy</li>
 * <li>terms of service</li>
 * </ul>
 */
public class PrefFragmentHelp extends BasePrefPreferenceFragment {

    public static Fragment createDefault() {
        return create(null, null);
    }

    /**
     * Either argument may be null, as createDefault shows. Both are handed to putArguments before
     * the fragment is returned, so they are already set when the host attaches it.
     */
    public static Fragment create(@Nullable String resumeFragmentKey, @Nullable Boolean useNightMode) {
        BasePrefPreferenceFragment f = new PrefFragmentHelp();
        f.putArguments(resumeFragmentKey, useNightMode);
        return f;
    }

    @Override
    public String getFragmentKey() {
        // A fixed key string for this screen. getParentFragmentName names the root settings screen
        // in the same string form.
        return "PrefFragmentHelp";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentRoot";
    }

    @Override
    public String getTitle() {
        // The title reuses the root screen's category title string rather than having a string of
        // its own.
        return getString(R.string.preference_root_more_category_title);
    }

    @Override
    public List<Preference> createExtraPreferences() {
        return null;
    }

    @Override
    public boolean onPreferenceClicked(String prefKey, Preference selectedPreference) {
        // Each branch compares the clicked key with a string resource and returns true once it has
        // acted. Any other key falls through to false.
        if (prefKey.equals(getString(R.string.preference_root_contact_key))) {
            // Recipient, subject and details are read from the AchievementStore singleton at click
            // time, so the latest stored values are used.
            SnackbarUtils.openContact(
                    getActivity(),
                    AchievementStore.getInstance().getContactRecipient(),
                    AchievementStore.getInstance().getContactSubject(),
                    AchievementStore.getInstance().getContactDetails());
            return true;
        } else if (prefKey.equals(getString(R.string.preference_root_about_key))) {
            // The three sub-screens are not opened here directly. Each is passed to the host as a
            // fresh instance through callback.showFragment.
            callback.showFragment(PrefFragmentAbout.newInstance());
            return true;
        } else if (prefKey.equals(getString(R.string.preference_root_promotion_code_key))) {
            callback.showFragment(PrefFragmentPromoCode.newInstance());
            return true;
        } else if (prefKey.equals(getString(R.string.preference_root_data_key))) {
            callback.showFragment(PrefFragmentData.newInstance());
            return true;
        } else if (prefKey.equals(getString(R.string.preference_root_privacy_policy))) {
            SnackbarUtils.openUrl(
                    getActivity(),
                    "https://www.app.example/privacy-policy");
            return true;
        } else if (prefKey.equals(getString(R.string.preference_root_terms_of_service))) {
            SnackbarUtils.openUrl(
                    getActivity(),
                    "https://www.app.example/terms-of-service");
            return true;
        }
        return false;
    }

    @Override
    public void bindPreference(String prefKey, Preference preference) {
        // These keys mirror those in onPreferenceClicked. A key that matches none of them leaves
        // the preference unchanged.
        if (prefKey.equals(getString(R.string.preference_root_contact_key))) {
            registerPreference(preference);
        } else if (prefKey.equals(getString(R.string.preference_root_about_key))) {
            setVersionSummary(preference);
        } else if (prefKey.equals(getString(R.string.preference_root_promotion_code_key))) {
            setPromotionSummary(preference);
        } else if (prefKey.equals(getString(R.string.preference_root_data_key))) {
            setDataSummary(preference);
        } else if (prefKey.equals(getString(R.string.preference_root_privacy_policy))) {
            setPrivacySummary(preference);
        } else if (prefKey.equals(getString(R.string.preference_root_terms_of_service))) {
            setTermsSummary(preference);
        }
    }

    private void registerPreference(Preference preference) {
        preference.setSummary("support@app.example");
    }

    private void setVersionSummary(Preference preference) {
        preference.setSummary(AppInfo.getVersionName(getActivity(), "v"));
    }

    private void setPromotionSummary(Preference preference) {

    }

    private void setDataSummary(Preference preference) {

    }

    private void setTermsSummary(Preference preference) {

    }

    private void setPrivacySummary(Preference preference) {

    }

    @Override
    public void handleIntent(Intent i) {

    }

    @Override
    public int getPreferencesResource() {
        // Supplies the XML that defines the entries whose keys both dispatch methods compare
        // against.
        return R.xml.pref_help;
    }
}
