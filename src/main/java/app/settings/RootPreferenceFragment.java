/*
 * Shows the data cleanup screen with three actions, keyed by the delete_profile_data,
 * delete_records and delete_records_date preference keys. When an activity is attached, each click
 * opens a confirmation dialog whose positive button is a listener built with this fragment and a
 * numeric code. For the date range, a DeleteDataConfirmFragment is opened instead, reporting back
 * through a FragmentCallback. A result with request code 1031 that comes back OK tells the host
 * that data changed.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.valrato.water.alarm.R;

import java.util.List;

import actions.ActionClickListener;
import analytics.Analytics;
import bratevel.FragmentCallback;
import target.ConfirmClickListener;

public class RootPreferenceFragment extends BasePrefFragment {


    @Override
    public final String getKey() { return "PrefFragmentData"; }


    @Override
    public final String getTitle() {
        return getString(R.string.pref_item_data_cleanup); }


    @Override
    public final int getPreferenceXmlRes() {
        return R.xml.pref_root_sub;
    }


    @Override
    public final void onNewIntent(final Intent pIntent) {
        // Do nothing
    }


    @Override
    public final void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // -1 is Activity.RESULT_OK. A matching result only notifies the host and returns without
        // calling the superclass, while any other result goes to super.
        if (pRequestCode == 1031 && pResultCode == -1) {
            host.notifyDataChanged();
            return;
        }
        super.onActivityResult(pRequestCode, pResultCode, pData);
    }


    @Override
    public final boolean handlePreferenceClick(Preference pClickedPreference, String pPrefKey) {
        boolean consumed = false;
        if (pPrefKey.equals(getString(R.string.pref_action_delete_profile_data_key))) {
            consumed = true;
            // The activity check keeps the dialog builder from running without a context; the
            // click is reported as consumed either way.
            if (getActivity() != null) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.pref_item_data_cleanup);
                alertBuilder.setMessage(R.string.pref_act_delete_data_message);
                alertBuilder.setCancelable(true);
                alertBuilder.setPositiveButton(getString(android.R.string.ok), new ConfirmClickListener(this, 1));
                alertBuilder.setNegativeButton(getString(android.R.string.cancel), new SimpleDismissListener());
                final AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        } else if (pPrefKey.equals(getString(R.string.pref_action_delete_records_key))) {
            consumed = true;
            if (getActivity() != null) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.pref_act_delete_records_title);
                alertBuilder.setMessage(R.string.pref_act_delete_records_message);
                alertBuilder.setCancelable(true);
                alertBuilder.setPositiveButton(getString(android.R.string.ok), new ActionClickListener(this, 3));
                alertBuilder.setNegativeButton(getString(android.R.string.cancel), new PlainDismissListener());
                final AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        } else if (pPrefKey.equals(getString(R.string.pref_action_delete_records_date_key))) {
            consumed = true;
            if (getActivity() != null) {
                // The date-range dialog is shown on the child fragment manager under the
                // delete-interval-picker tag, with this fragment and code 4 as its callback host.
                final DeleteDataConfirmFragment pickerDialog = new DeleteDataConfirmFragment();
                pickerDialog.dialogHost = new FragmentCallback(this, 4);
                pickerDialog.show(getChildFragmentManager(), "delete-interval-picker");
            }
        }
        return consumed;
    }


    @Override
    public final void bindPreferenceState(final Preference pPreference, final String pPrefKey) {
        // These analytics calls run from the binding callback, not from handlePreferenceClick.
        // Each one logs a screen view with an empty bundle before its event.
        if (pPrefKey.equals(getString(R.string.pref_action_delete_profile_data_key))) {
            Analytics.getInstance(getActivity());
            Analytics.logScreenView(getActivity(), new Bundle());
            Analytics.logEvent("touch_delete_all_data");

        } else if (pPrefKey.equals(getString(R.string.pref_action_delete_records_key))) {
            Analytics.getInstance(getActivity());
            Analytics.logScreenView(getActivity(), new Bundle());
            Analytics.logEvent("touch_delete_all_drinks");

        } else if (pPrefKey.equals(getString(R.string.pref_action_delete_records_date_key))) {
            Analytics.getInstance(getActivity());
            Analytics.logScreenView(getActivity(),
                    new Bundle());
            Analytics.logEvent("touch_delete_drinks_date");
        }
    }


    @Override
    public final List<Preference> createPreferences() {
        return null;
    }


    @Override
    public final String getFragmentTag() {
        return "PrefFragmentRoot";
    }

}
