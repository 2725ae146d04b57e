package target;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.joda.time.DateTime;

import analytics.Analytics;
import dialogs.BaseDialogFragment;
import units.AmountConverter;
import units.UnitSystem;
import weather.TemperatureLevel;

/**
 * The weather of a day for its target: either a level picked by hand from the list (hot, warm,
 * normal, cold; the pick answers at once) or automatic weather for a place found by search (a
 * premium feature: without it, search leads to the premium offering). The answer goes to the
 * target fragment under its request code, or without one to a PrefHost activity: RESULT_OK with
 * the extras "extra_key_daily_target_setup_weather_*" (read them with {@link #readResult}), or
 * RESULT_CANCELED.
 */
public class WeatherChooserDialog extends BaseDialogFragment {

    public static final String TAG = Analytics.tag("WeatherChooserDialog");

    /** Request code of the place search. */
    public static final int PLACE_SEARCH_REQUEST_CODE = 47;

    public static final String EXTRA_TEMP = "extra_key_daily_target_setup_weather_temp";
    public static final String EXTRA_HUMIDITY = "extra_key_daily_target_setup_weather_humidity";
    public static final String EXTRA_IS_AUTO = "extra_key_daily_target_setup_weather_is_auto";
    public static final String EXTRA_PLACE_NAME = "extra_key_daily_target_setup_weather_place_name";
    public static final String EXTRA_COORDS = "extra_key_daily_target_setup_weather_coords";
    public static final String EXTRA_ICON_NAME = "extra_key_daily_target_setup_weather_icon_name";

    /** The list rows, in the order TemperatureItemClickListener reads them. */
    public static final TemperatureLevel[] LEVELS = {
            TemperatureLevel.HOT, TemperatureLevel.WARM, TemperatureLevel.NORMAL, TemperatureLevel.COLD};

    public long day;
    public UnitSystem unit = UnitSystem.DEFAULT;
    public long baseAmount;
    public boolean isStatic;
    /** Whether automatic weather is offered here at all. */
    public boolean autoWeatherOffered;
    /** The switch: automatic weather for the chosen place. */
    public boolean autoWeather;
    /**
     * The buttons keep what onStart gave them: the user has premium, so place search has its own
     * button and the switch changes no button.
     */
    public boolean isLocked;
    /**
     * In degrees Celsius, as newInstance takes it.
     */
    public int temperature;
    public Integer humidity;
    public String iconName;
    public String placeName;
    /** Latitude and longitude of the place, or null. */
    public double[] coords;

    public SwitchCompat autoSwitch;
    public TextView placeText;
    public ListView levelList;

    /**
     * The dialog for a day: its unit system, the target's weight and age part (baseAmount) and
     * whether the weather part is fixed, whether automatic weather is offered, and the day's
     * weather (null values for none).
     */
    public static WeatherChooserDialog newInstance(long dayMillis, UnitSystem unit, long baseAmount, boolean isStatic,
            boolean autoWeatherOffered, int celsius, Integer humidity, String iconName, String placeName,
            Double latitude, Double longitude, boolean isAuto) {
        WeatherChooserDialog dialog = new WeatherChooserDialog();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads and onSaveInstanceState writes.
        args.putLong("weather_chooser_day", dayMillis);
        args.putInt("weather_chooser_unit", (unit == null ? UnitSystem.DEFAULT : unit).id);
        args.putLong("weather_chooser_base_amount", baseAmount);
        args.putBoolean("weather_chooser_is_static", isStatic);
        args.putBoolean("weather_chooser_auto_offered", autoWeatherOffered);
        args.putInt("weather_chooser_temp", celsius);
        // Stored only when present, so onCreate's containsKey tells no humidity apart from 0.
        if (humidity != null) {
            args.putInt("weather_chooser_humidity", humidity);
        }
        args.putString("weather_chooser_icon", iconName);
        args.putString("weather_chooser_place", placeName);
        // Coordinates are kept only as a pair; one without the other is dropped.
        if (latitude != null && longitude != null) {
            args.putDoubleArray("weather_chooser_coords", new double[]{latitude, longitude});
        }
        args.putBoolean("weather_chooser_is_auto", isAuto);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The weather of the day that a RESULT_OK answer carries, or null without one (no data, or no
     * temperature in it).
     */
    public static WeatherData readResult(DateTime day, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_TEMP)) {
            return null;
        }
        int celsius = data.getIntExtra(EXTRA_TEMP, TemperatureLevel.DEFAULT.defaultCelsius);
        // Read as an object so an absent humidity stays null instead of getIntExtra's default.
        Object humidityExtra = data.getExtras() == null ? null : data.getExtras().get(EXTRA_HUMIDITY);
        Integer humidity = humidityExtra instanceof Integer ? (Integer) humidityExtra : null;
        boolean isAuto = data.getBooleanExtra(EXTRA_IS_AUTO, false);
        double[] coords = data.getDoubleArrayExtra(EXTRA_COORDS);
        // Coordinates count only as exactly two values, latitude first.
        Double latitude = coords != null && coords.length == 2 ? coords[0] : null;
        Double longitude = coords != null && coords.length == 2 ? coords[1] : null;
        // A hand-picked level carries only its temperature; humidity, icon, place and coordinates
        // go with automatic weather alone.
        return new WeatherData(day, celsius, isAuto ? humidity : null, isAuto ? data.getStringExtra(EXTRA_ICON_NAME) : null,
                isAuto ? data.getStringExtra(EXTRA_PLACE_NAME) : null, isAuto ? latitude : null,
                isAuto ? longitude : null, isAuto, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, since it holds the user's changes since opening.
        Bundle args = savedInstanceState != null ? savedInstanceState
                : getArguments() != null ? getArguments() : new Bundle();
        day = args.getLong("weather_chooser_day", -5364666000000L);
        unit = UnitSystem.getById(args.getInt("weather_chooser_unit", UnitSystem.DEFAULT.id));
        baseAmount = args.getLong("weather_chooser_base_amount", -1L);
        isStatic = args.getBoolean("weather_chooser_is_static", false);
        autoWeatherOffered = args.getBoolean("weather_chooser_auto_offered", false);
        temperature = args.getInt("weather_chooser_temp", TemperatureLevel.DEFAULT.defaultCelsius);
        humidity = args.containsKey("weather_chooser_humidity") ? args.getInt("weather_chooser_humidity") : null;
        iconName = args.getString("weather_chooser_icon");
        placeName = args.getString("weather_chooser_place");
        coords = args.getDoubleArray("weather_chooser_coords");
        // The switch can be on only where automatic weather is offered.
        autoWeather = autoWeatherOffered && args.getBoolean("weather_chooser_is_auto", false);
        // Premium is checked once per creation; the buttons built here and wired in onStart follow
        // this value.
        isLocked = PremiumHelper.getInstance().hasActivePurchase();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("weather_chooser_day", day);
        outState.putInt("weather_chooser_unit", unit.id);
        outState.putLong("weather_chooser_base_amount", baseAmount);
        outState.putBoolean("weather_chooser_is_static", isStatic);
        outState.putBoolean("weather_chooser_auto_offered", autoWeatherOffered);
        outState.putInt("weather_chooser_temp", temperature);
        if (humidity != null) {
            outState.putInt("weather_chooser_humidity", humidity);
        }
        outState.putString("weather_chooser_icon", iconName);
        outState.putString("weather_chooser_place", placeName);
        // May store null; getDoubleArray then gives null back in onCreate.
        outState.putDoubleArray("weather_chooser_coords", coords);
        // Saves the switch's current state, not the one from the arguments.
        outState.putBoolean("weather_chooser_is_auto", autoWeather);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; e.g. density 2.0 gives 32 px, and 16 px at the top.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding / 2, padding, 0);

        autoSwitch = new SwitchCompat(activity);
        autoSwitch.setText(R.string.weather_chooser_auto);
        // Set before the listener is attached in onStart, so the starting state fires no change.
        autoSwitch.setChecked(autoWeather);
        autoSwitch.setVisibility(autoWeatherOffered ? View.VISIBLE : View.GONE);
        root.addView(autoSwitch);

        placeText = new TextView(activity);
        root.addView(placeText);

        String[] labels = new String[LEVELS.length];
        for (int i = 0; i < LEVELS.length; i++) {
            labels[i] = getString(WeatherData.getWeatherTextFromCelsius(LEVELS[i]));
        }
        levelList = new ListView(activity);
        // Labels are built in LEVELS order, so positions match what TemperatureItemClickListener
        // reads.
        levelList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        levelList.setOnItemClickListener(new TemperatureItemClickListener(this));
        root.addView(levelList);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.pref_title_weather)
                .setView(root)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_perform_action, new TargetConfirmListener(this))
                // Its click is set in onStart: cancel, or without premium the search offer.
                .setNegativeButton(R.string.dialog_cancel, null);
        // The neutral button exists only here; onStart and refreshState check it for null.
        if (autoWeatherOffered && isLocked) {
            // Replaced in onStart by the place search, which keeps the dialog open.
            builder.setNeutralButton(R.string.search_label, new DialogButtonListener(this, 0));
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        // No dialog means nothing to wire.
        if (dialog == null) {
            return;
        }
        Button search = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // A listener on the Button itself replaces AlertDialog's handler, which would close the
        // dialog after the click.
        if (search != null && isLocked) {
            search.setOnClickListener(new PlaceSearchClickListener(this));
        }
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Without premium and with the switch on, the negative button becomes the way to the
        // premium offering.
        if (autoWeather && !isLocked) {
            // As after switching on: without premium the search leads to the offering.
            negative.setText(getString(R.string.search_label));
            negative.setOnClickListener(new ClickActionListener(this, 0));
        } else {
            negative.setOnClickListener(new PartnerInfo(this, 0));
        }
        if (autoSwitch != null) {
            autoSwitch.setOnCheckedChangeListener(new AutoWeatherCheckListener(this));
        }
        // Done here because the dialog's buttons exist only once it is shown.
        refreshState();
    }

    /**
     * Shows the state of the switch: with automatic weather the place and its temperature (the
     * list is off, and applying needs a place); without it the list of levels.
     */
    public void refreshState() {
        if (levelList != null) {
            levelList.setEnabled(!autoWeather);
            levelList.setAlpha(autoWeather ? 0.4f : 1f);
        }
        if (placeText != null) {
            if (autoWeather) {
                placeText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(placeName)) {
                    placeText.setText(R.string.weather_chooser_no_place);
                } else {
                    placeText.setText(AmountConverter.formatTemperature(temperature, unit) + " - " + placeName);
                }
            } else {
                placeText.setVisibility(View.GONE);
            }
        }
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button apply = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (apply != null) {
                // With automatic weather, apply waits until a place is set.
                apply.setEnabled(!autoWeather || placeName != null);
            }
            Button search = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (search != null) {
                // Search is shown only while the switch is on.
                search.setVisibility(autoWeather ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** The place search answered: its place becomes the place of the automatic weather. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // A result without a name leaves the earlier place and weather as they were.
                if (place != null && !TextUtils.isEmpty(place.getName())) {
                    placeName = place.getName();
                    coords = place.getLatLng() == null ? null
                            : new double[]{place.getLatLng().latitude, place.getLatLng().longitude};
                    // The weather of a new place comes with the next automatic update.
                    iconName = null;
                    humidity = null;
                }
            }
            // Runs also when the search was cancelled, so the view matches the state either way.
            refreshState();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Back or a touch outside: the same cancellation as the cancel button. */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Goes through the same dismiss listener, so back or a touch outside reports a
        // cancellation before the dialog's own handling.
        new TargetDismissListener(this).onDismiss(dialog);
        super.onCancel(dialog);
    }
}
