/*
 * Dismiss handler of the weather chooser dialog that reports a cancellation. The target fragment
 * gets RESULT_CANCELED with an empty intent and is then cleared. When there is no target, a
 * PrefHost host activity gets onFragmentResult(0, null).
 */
package target;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.PrefHost;

public final class TargetDismissListener implements DialogInterface.OnDismissListener {
    public final WeatherChooserDialog fragment;

    public TargetDismissListener(WeatherChooserDialog weatherChooserDialog) {
        this.fragment = weatherChooserDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        String unused = WeatherChooserDialog.TAG;
        WeatherChooserDialog weatherChooserDialog = this.fragment;
        // A detached dialog reports nothing. The other result paths clear the target before
        // dismissing, so a dismiss after them finds no target fragment.
        if (weatherChooserDialog.getActivity() != null) {
            Fragment targetFragment = weatherChooserDialog.getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(weatherChooserDialog.getTargetRequestCode(), 0, new Intent());
                weatherChooserDialog.setTargetFragment(null, 0);
                return;
            }
            FragmentActivity requireActivity = weatherChooserDialog.getActivity();
            if (requireActivity instanceof PrefHost) {
                ((PrefHost) requireActivity).onFragmentResult(0, null);
            }
        }
    }
}
