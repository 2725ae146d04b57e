/*
 * Item click handler for the weather chooser's temperature list. It maps the tapped position to a
 * temperature level and returns that level's default Celsius value as a manual-weather result,
 * then dismisses the dialog. The result goes to the target fragment, which is then cleared, or
 * else to a PrefHost host activity.
 */
package target;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.PrefHost;
import weather.TemperatureLevel;

public final class TemperatureItemClickListener implements AdapterView.OnItemClickListener {
    public final WeatherChooserDialog fragment;

    public TemperatureItemClickListener(WeatherChooserDialog weatherChooserDialog) {
        this.fragment = weatherChooserDialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        TemperatureLevel level;
        String unused = WeatherChooserDialog.TAG;
        WeatherChooserDialog weatherChooserDialog = this.fragment;
        Intent result = new Intent();
        result.putExtra("extra_key_daily_target_setup_weather_is_auto", false);
        // Position 0 is HOT, 1 is WARM and 3 is COLD; every other position, 2 included, falls to
        // NORMAL. Tapping position 3 therefore sends COLD.defaultCelsius.
        if (i != 0) {
            if (i != 1) {
                level = i != 3 ? TemperatureLevel.NORMAL : TemperatureLevel.COLD;
            } else {
                level = TemperatureLevel.WARM;
            }
        } else {
            level = TemperatureLevel.HOT;
        }
        result.putExtra("extra_key_daily_target_setup_weather_temp", level.defaultCelsius);
        Fragment targetFragment = weatherChooserDialog.getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(weatherChooserDialog.getTargetRequestCode(), -1, result);
            weatherChooserDialog.setTargetFragment(null, 0);
        } else {
            FragmentActivity requireActivity = weatherChooserDialog.getActivity();
            if (requireActivity instanceof PrefHost) {
                ((PrefHost) requireActivity).onFragmentResult(-1, result);
            }
        }
        weatherChooserDialog.dismiss();
    }
}
