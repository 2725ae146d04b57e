/*
 * Click handler that opens a full-screen place search for the weather chooser dialog, asking only
 * for the place name and coordinates. Places is initialised from the key string resource on first
 * use. The search result returns to the dialog's onActivityResult under request code 47. When
 * Database.isAvailable is false, a long toast centred by gravity 17 shows the error text instead.
 */
package target;

import android.view.View;
import android.widget.Toast;

import com.valrato.water.alarm.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import app.sync.Database;

import java.util.Arrays;

public final class PlaceSearchClickListener implements View.OnClickListener {
    public final WeatherChooserDialog fragment;

    public PlaceSearchClickListener(WeatherChooserDialog weatherChooserDialog) {
        this.fragment = weatherChooserDialog;
    }

    @Override
    public final void onClick(View view) {
        String unused = WeatherChooserDialog.TAG;
        WeatherChooserDialog weatherChooserDialog = this.fragment;
        if (Database.isAvailable(weatherChooserDialog.getActivity())) {
            // Initialisation runs only while Places is not yet initialised, so later clicks reuse
            // the existing setup.
            if (!Places.isInitialized()) {
                Places.initialize(weatherChooserDialog.getActivity(), weatherChooserDialog.getString(R.string.google_api_key));
            }
            weatherChooserDialog.startActivityForResult(new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, Arrays.asList(new Place.Field[]{Place.Field.NAME, Place.Field.LAT_LNG})).build(weatherChooserDialog.getActivity()), 47);
            return;
        }
        Toast makeText = Toast.makeText(weatherChooserDialog.getActivity(), weatherChooserDialog.getString(R.string.cannot_view_database_error), 1);
        makeText.setGravity(17, 0, 0);
        makeText.show();
    }
}
