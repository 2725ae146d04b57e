/*
 * Shows the translation settings screen from the pref_translation XML and handles its three
 * clickable items. Two of them pass the user's language from AchievementStore to SnackbarUtils:
 * one to open translation help, one to report a translation error. The third opens the translator
 * credits fragment through PrefAnalytics. It adds no extra preferences and binds no summaries.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.local.AchievementStore;
import com.valrato.water.alarm.util.SnackbarUtils;

import java.util.List;

public class PrefFragmentTranslation extends BasePrefPreferenceFragment {

    public static Fragment newInstance() {
        return newInstanceWithArgs(null, null);
    }

    /**
     * Both arguments may be null; newInstance passes null for each.
     */
    public static Fragment newInstanceWithArgs(String highlightKey, Boolean requestFocus) {
        final BasePrefPreferenceFragment fragment = new PrefFragmentTranslation();
        fragment.putArguments(highlightKey, requestFocus);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.preference_profile_translation_title);
    }

    @Override
    public void onIntentReceived(Intent intent) {

    }

    @Override
    public int getPreferencesResource() {
        return R.xml.pref_translation;
    }

    @Override
    public boolean onPreferenceClicked(String key, Preference preference) {
        // Each handled key returns true. Any other key returns false.
        if (key.equals(getString(R.string.preference_language_help_translate_key))) {
            // AchievementStore.getInstance() is called without checking isInitialized, unlike the
            // guarded reads in the sound settings screen.
            SnackbarUtils.openTranslationHelp(getActivity(), AchievementStore.getInstance().getUserLanguage());
            return true;
        } else if (key.equals(getString(R.string.preference_language_report_translation_error_key))) {
            SnackbarUtils.reportTranslationError(getActivity(), AchievementStore.getInstance().getUserLanguage());
            return true;
        } else if (key.equals(getString(R.string.preference_language_thank_to_translators_key))) {
            // Navigation goes through PrefAnalytics.openFragment instead of a direct fragment
            // transaction.
            PrefAnalytics.openFragment(PrefFragmentThanksToTranslator.newInstance());
            return true;
        }

        return false;
    }

    @Override
    public List<Preference> createExtraPreferences() {
        // Returning null adds no preferences beyond those in the XML resource.
        return null;
    }

    @Override
    public void bindPreference(String key, Preference preference) {

    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentTranslation";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentRoot";
    }
}
