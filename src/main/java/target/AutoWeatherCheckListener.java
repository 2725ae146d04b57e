/*
 * Reacts to the auto-weather switch in the weather chooser dialog. It stores the new state on the
 * dialog, has the dialog refresh itself, and then reworks the dialog's negative button unless the
 * dialog is locked. With auto weather on, that button gets the search label and a click handler
 * that opens the premium gate. With it off, the button gets the cancel label and a PartnerInfo
 * handler.
 */
package target;

import android.widget.Button;
import android.widget.CompoundButton;

import com.valrato.water.alarm.R;

public final class AutoWeatherCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final WeatherChooserDialog fragment;

    public AutoWeatherCheckListener(WeatherChooserDialog weatherChooserDialog) {
        this.fragment = weatherChooserDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        WeatherChooserDialog weatherChooserDialog = this.fragment;
        weatherChooserDialog.autoWeather = checked;
        // refreshState is called after autoWeather is written, so the dialog refreshes with the
        // new value already in place.
        weatherChooserDialog.refreshState();
        if (weatherChooserDialog.autoWeather) {
            if (!weatherChooserDialog.isLocked) {
                // getButton(-2) is the AlertDialog negative button; the cast assumes getDialog()
                // returns an androidx AlertDialog.
                Button button = ((androidx.appcompat.app.AlertDialog) weatherChooserDialog.getDialog()).getButton(-2);
                button.setText(weatherChooserDialog.getString(R.string.search_label));
                button.setOnClickListener(new ClickActionListener(weatherChooserDialog, 0));
                return;
            }
            return;
        }
        if (!weatherChooserDialog.isLocked) {
            Button button2 = ((androidx.appcompat.app.AlertDialog) weatherChooserDialog.getDialog()).getButton(-2);
            button2.setText(weatherChooserDialog.getString(R.string.dialog_cancel));
            button2.setOnClickListener(new PartnerInfo(weatherChooserDialog, 0));
        }
    }
}
