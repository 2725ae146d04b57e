/*
 * Dialog button handler shared by three fragments, chosen by the which code. Code 0 cancels a
 * WeatherChooserDialog, 1 confirms deleting all data from the root settings screen, and any other
 * code reloads the profile for a ProfileFragment. The fragment is cast to the type its code needs,
 * so code and fragment must be paired correctly.
 */
package target;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.settings.PrefHost;
import app.settings.RootPreferenceFragment;
import com.valrato.water.alarm.ui.pref.DeleteDataActivity;
import controllers.ControllerHolder;
import core.AppComponent;
import profile.ProfileFragment;
import profile.ProfileLoadTask;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final Fragment fragment;

    public ConfirmClickListener(Fragment fragment2, int onClickListener) {
        this.which = onClickListener;
        this.fragment = fragment2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Fragment fragment2 = this.fragment;
        switch (this.which) {
            case 0: {
                String unused = WeatherChooserDialog.TAG;
                WeatherChooserDialog weatherChooserDialog = (WeatherChooserDialog) fragment2;
                Fragment targetFragment = weatherChooserDialog.getTargetFragment();
                // A cancel result goes to the target fragment when there is one, and the target is
                // then cleared so it cannot be sent a second result. Otherwise the host activity
                // gets the result only if it implements PrefHost, and any other host gets nothing.
                if (targetFragment != null) {
                    targetFragment.onActivityResult(weatherChooserDialog.getTargetRequestCode(), 0, new Intent());
                    weatherChooserDialog.setTargetFragment(null, 0);
                } else {
                    FragmentActivity activity = weatherChooserDialog.getActivity();
                    if (activity instanceof PrefHost) {
                        ((PrefHost) activity).onFragmentResult(0, null);
                    }
                }
                weatherChooserDialog.dismiss();
                return;
            }
            case 1: {
                RootPreferenceFragment rootPreferenceFragment = (RootPreferenceFragment) fragment2;
                // Closes the confirmation dialog first and logs the confirm tap against the
                // current screen. It then launches the delete activity for a result under request
                // code 1031, which comes back to this fragment's onActivityResult.
                dialogInterface.dismiss();
                Analytics.getInstance(rootPreferenceFragment.getActivity());
                FragmentActivity activity = rootPreferenceFragment.getActivity();
                Analytics.setScreen(activity, new Bundle());
                Analytics.logEvent("touch_confirm_delete_all_data");
                rootPreferenceFragment.startActivityForResult(DeleteDataActivity.createIntent(rootPreferenceFragment.getActivity(), true, false, false,
                        -5364666000000L, -5364666000000L), 1031);
                return;
            }
            default: {
                ProfileFragment profileFragment = (ProfileFragment) fragment2;
                // The load is handed to the app executor only while the fragment is attached,
                // since it needs the activity; the dialog is dismissed either way.
                if (profileFragment.getActivity() != null) {
                    FragmentActivity activity = profileFragment.getActivity();
                    ControllerHolder controllerHolder = new ControllerHolder(profileFragment);
                    AppComponent.getInstance().getExecutor().execute(new ProfileLoadTask(controllerHolder, activity));
                }
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
