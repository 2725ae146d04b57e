// Stand-in for the Places SDK's Autocomplete (Places, not served): the search screen is not
// there; the intent it builds names the search, and a result intent carries the place as the
// extras "place_name", "place_lat" and "place_lng".
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    public static final String ACTION = "com.google.android.libraries.places.widget.AUTOCOMPLETE";

    private Autocomplete() {
    }

    /** The place a search answered with, or null without a name. */
    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("place_name") == null) {
            return null;
        }
        LatLng latLng = null;
        if (intent.hasExtra("place_lat") && intent.hasExtra("place_lng")) {
            latLng = new LatLng(intent.getDoubleExtra("place_lat", 0), intent.getDoubleExtra("place_lng", 0));
        }
        return new Place(intent.getStringExtra("place_name"), latLng);
    }

    public static final class IntentBuilder {

        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        /**
         * The field list is not put in the intent, unlike the Places SDK.
         */
        public Intent build(Context context) {
            Intent intent = new Intent(ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra("mode", mode.name());
            return intent;
        }
    }
}
