/*
 * Positive button of the delete confirmation. It dismisses the dialog, logs the confirmation, then
 * opens DeleteDataActivity for the chosen millisecond range from the owning
 * RootPreferenceFragment.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.valrato.water.alarm.ui.pref.DeleteDataActivity;

import analytics.Analytics;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public final RootPreferenceFragment fragment;

    /**
     * Range bounds in epoch milliseconds, taken from the dates picked in
     * DeleteDataConfirmFragment.
     */
    public final long startMillis, endMillis;

    public ConfirmDeleteListener(RootPreferenceFragment fragment, long startMillis, long endMillis) {
        this.fragment = fragment;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final RootPreferenceFragment fragment = this.fragment;
        final long startMillis = this.startMillis, endMillis = this.endMillis;
        dialog.dismiss();
        // track
        Analytics.getInstance(fragment.getActivity()).addExtraParams(fragment.getActivity(), new Bundle());
        Analytics.logEvent("touch_confirm_delete_drinks_date");
        final Intent deleteScreen = DeleteDataActivity.createIntent(fragment.getActivity(), false, false, true, startMillis, endMillis);
        // Started from the fragment, not its activity, so the result for request code 1031 is
        // delivered to that fragment's onActivityResult.
        fragment.startActivityForResult(deleteScreen, 1031);
    }
}
