/*
 * Achievements settings screen inflated from XML, with no dynamic entries. The popup checkbox only
 * logs when it is switched off. The reset and recheck entries log the tap and open
 * AchievementCheckerActivity for a result under request code 1100, and only reset passes a start
 * date. When that activity returns, onActivityResult asks the host to reload its preferences, and
 * it shows a toast only for RESULT_OK.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.valrato.water.alarm.ui.achievements.AchievementCheckerActivity;

import java.util.List;

import org.joda.time.DateTime;

import app.handlers.AppState;
import analytics.Analytics;
import dates.DateFormats;
import achievements.WeightQueries;

public class AchievementsPrefFragment extends BasePrefFragment {

    @Override
    public String getFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override
    public List<Preference> createPreferences() {
        // Null tells BasePrefFragment to add nothing beyond the XML entries.
        return null;
    }

    @Override
    public String getKey() {
        return "PrefFragmentAchievements";
    }

    @Override
    public String getTitle() {
        return getString(2131886818);
    }

    @Override
    public int getPreferenceXmlRes() {
        return 2132082701;
    }

    @Override
    public void onBindPreference(Preference preference, String key) {

    }

    @Override
    public boolean onCheckBoxChanged(String key, CheckBoxPreference pref, boolean enable) {
        // Only the switch-off of this key is logged. For every key the result is false, which
        // BasePrefFragment hands back as the preference-change result.
        if (key.equals(getString(2131886948))) {
            if (!enable) {
                Analytics.getInstance(getActivity()).addParams(getActivity(), new Bundle());
                Analytics.logEvent("achievements_setting_popup_disabled");
            }
        }
        return false;
    }

    @Override
    public boolean handlePreferenceClick(Preference preference, String key) {
        if (key.equals(getString(2131886948))) {
            // The click is consumed with no action.
            return true;
        } else if (key.equals(getString(2131886949))) {
            Analytics.getInstance(getActivity()).addParams(getActivity(), new Bundle());
            Analytics.logEvent("achievements_setting_reset_pressed");
            // The start date is the day of the weight query for the current time against the diary
            // settings, formatted by DateFormats. It is attached only when non-empty.
            String startDate = DateFormats.format(WeightQueries.query(AppState.getInstance().getDiarySettings(), new DateTime()).day);
            FragmentActivity hostActivity = getActivity();
            int requestCode = AchievementCheckerActivity.REQUEST_CODE;
            Intent intent = new Intent(hostActivity, AchievementCheckerActivity.class);
            if (!TextUtils.isEmpty(startDate)) {
                intent.putExtra("start_from", startDate);
            }
            // 1100 must match the request code checked in onActivityResult.
            startActivityForResult(intent, 1100);
            return true;
        } else if (key.equals(getString(2131886947))) {
            Analytics.getInstance(getActivity()).addParams(getActivity(), new Bundle());
            Analytics.logEvent("achievements_setting_recheck_pressed");
            // Same launch as reset, but without a start date.
            FragmentActivity hostActivity = getActivity();
            int requestCode = AchievementCheckerActivity.REQUEST_CODE;
            Intent intent = new Intent(hostActivity, AchievementCheckerActivity.class);
            if (!TextUtils.isEmpty(null)) {
                intent.putExtra("start_from", (String) null);
            }
            startActivityForResult(intent, 1100);
            return true;
        }

        return false;
    }

    @Override
    public void bindPreferenceState(Preference pref, String key) {
        if (key.equals(getString(2131886948))) {

        } else if (key.equals(getString(2131886949))) {

        } else if (key.equals(getString(2131886947))) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1100) {
            // Reloads for any result under this code, including a cancel. The toast follows only
            // RESULT_OK.
            host.reloadPreferences();
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), getString(2131887243), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
