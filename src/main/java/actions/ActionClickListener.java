package actions;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.valrato.water.alarm.ui.pref.DeleteDataActivity;

import analytics.Analytics;
import app.settings.RootPreferenceFragment;

/**
 * Dialog button listener whose kind picks the action; kind 3 is the data clean-up screen's "delete
 * all drinks" confirmation (owner: the RootPreferenceFragment), which opens the delete screen for
 * all drinks with request code 1031. Other kinds only close the dialog.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final Object owner;
    public final int kind;

    public ActionClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Every kind closes the dialog, before the kind is checked.
        dialogInterface.dismiss();
        if (kind != 3) {
            return;
        }
        // For kind 3 owner must be a RootPreferenceFragment; anything else throws
        // ClassCastException.
        RootPreferenceFragment fragment = (RootPreferenceFragment) owner;
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so nothing is logged or started.
        if (activity == null) {
            return;
        }
        // Fills the bundle that the next name-only event on this thread takes, so it must come
        // right before the confirm event.
        Analytics.setScreen(activity, new Bundle());
        Analytics.logEvent("touch_confirm_delete_all_drinks");
        // The result comes back to the fragment's onActivityResult with request code 1031.
        fragment.startActivityForResult(DeleteDataActivity.createIntent(activity, false, true, false,
                -5364666000000L, -5364666000000L), 1031);
    }
}
