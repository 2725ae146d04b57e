/*
 * Positive-button handler of the weather chooser dialog. It turns the dialog's weather fields into
 * a result, delivers it, and then dismisses the dialog. Results go to the target fragment when one
 * is set, otherwise to the host activity if it implements PrefHost.
 */
package target;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.PrefHost;

public final class TargetConfirmListener implements DialogInterface.OnClickListener {
    public final WeatherChooserDialog fragment;

    public TargetConfirmListener(WeatherChooserDialog weatherChooserDialog) {
        this.fragment = weatherChooserDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        WeatherChooserDialog weatherChooserDialog = this.fragment;
        // Manual weather always confirms, and auto weather confirms only once a place name is set.
        // So autoWeather false gives OK, true with a place gives OK, and true without one sends a
        // cancel with no data.
        if (!weatherChooserDialog.autoWeather || weatherChooserDialog.placeName != null) {
            Intent result = new Intent();
            result.putExtra("extra_key_daily_target_setup_weather_temp", weatherChooserDialog.temperature);
            result.putExtra("extra_key_daily_target_setup_weather_humidity", weatherChooserDialog.humidity);
            result.putExtra("extra_key_daily_target_setup_weather_is_auto", weatherChooserDialog.autoWeather);
            result.putExtra("extra_key_daily_target_setup_weather_place_name", weatherChooserDialog.placeName);
            result.putExtra("extra_key_daily_target_setup_weather_coords", weatherChooserDialog.coords);
            result.putExtra("extra_key_daily_target_setup_weather_icon_name", weatherChooserDialog.iconName);
            Fragment targetFragment = weatherChooserDialog.getTargetFragment();
            // The target is cleared after delivery so no later path can send it a second result.
            if (targetFragment != null) {
                targetFragment.onActivityResult(weatherChooserDialog.getTargetRequestCode(), -1, result);
                weatherChooserDialog.setTargetFragment(null, 0);
            } else {
                FragmentActivity requireActivity = weatherChooserDialog.getActivity();
                if (requireActivity instanceof PrefHost) {
                    ((PrefHost) requireActivity).onFragmentResult(-1, result);
                }
            }
        } else {
            Fragment targetFragment2 = weatherChooserDialog.getTargetFragment();
            if (targetFragment2 != null) {
                targetFragment2.onActivityResult(weatherChooserDialog.getTargetRequestCode(), 0, new Intent());
                weatherChooserDialog.setTargetFragment(null, 0);
            } else {
                FragmentActivity requireActivity2 = weatherChooserDialog.getActivity();
                if (requireActivity2 instanceof PrefHost) {
                    ((PrefHost) requireActivity2).onFragmentResult(0, null);
                }
            }
        }
        // Dismissal happens on both branches, after the result has been delivered.
        weatherChooserDialog.dismiss();
    }
}
