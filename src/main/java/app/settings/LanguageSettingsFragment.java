/*
 * Settings screen filled from the pref_language XML resource rather than from preferences built in
 * code, with no work on a new intent and no bound state. Its click handler claims the two
 * translation entries, passing the required context to the same call for both, and reports every
 * other key as unhandled.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrato.water.alarm.R;

import java.util.List;

/**
 * The language screen of the settings: help with the app's translation, or report a mistake in it,
 * both by a message to the app's support.
 */
public class LanguageSettingsFragment extends BasePrefFragment {

    @Override
    public String getFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override
    public String getKey() {
        return "PrefFragmentTranslation";
    }

    @Override
    public String getTitle() {
        return getString(R.string.pref_title_language);
    }

    @Override
    public int getPreferenceXmlRes() {
        return R.xml.pref_language;
    }

    @Override
    public List<Preference> createPreferences() {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean handlePreferenceClick(Preference preference, String key) {
        // Keys are matched against string resources, so the keys in the XML and these strings must
        // stay equal.
        if (key.equals(getString(R.string.pref_key_help_translate))
                || key.equals(getString(R.string.pref_key_report_translation_error))) {
            com.zipoapps.premiumhelper.d_2.a_2.b(requireContext());
            return true;
        }
        return false;
    }

    @Override
    public void bindPreferenceState(Preference preference, String key) {
    }
}
