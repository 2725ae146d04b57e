/*
 * Screen for entering a custom daily goal and returning it to the caller. onCreate takes the unit
 * and starting value from the intent extras, lets saved state override them, falls back to the
 * locale's unit, and passes them to an EditTextUnitSwitcher with two sets of limits. Breaching the
 * hard range is an error; breaching the narrower recommended range is only a warning. The finish
 * button asks the switcher to confirm, and the switcher answers through switcherListener, whose
 * callbacks log analytics, restyle the button, and either finish with RESULT_OK plus value and
 * unit or finish canceled.
 */
package com.valrato.water.alarm.ui.firstuse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.valrato.water.alarm.R;

import java.util.Locale;

import goalcalculator.InputLimits;

import analytics.Analytics;

import units.AmountConverter;
import units.AmountFormatter;
import units.UnitSystem;

import app.ui.BaseActivity;

public class CustomGoalActivity extends BaseActivity {

    public EditTextUnitSwitcher valueUnitSwitcher;
    public Button finishButton;

    public static final int REQUEST_CODE_NONE = 0;

    /**
     * Unit id used by the switcher; it is -1 only while onCreate resolves it, and onUnitSwitched
     * keeps it current so saved state stores the unit on screen.
     */
    public int unit;

    @Override
    public void onBackPressed() {
        // Back always ends with a canceled result, whatever was typed.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goal_custom_goal_activity);

        valueUnitSwitcher = (EditTextUnitSwitcher) findViewById(R.id.value_unit_switcher);
        finishButton = (Button) findViewById(R.id.button_finish);
        finishButton.setOnClickListener(finishClickListener);

        // Sentinel, so that a missing extra and missing saved state both fall through to the
        // locale default below.
        this.unit = -1;
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            unit = extras.getInt(com.valrato.water.alarm.ui.firstuse.CustomGoalActivity.Extras.KEY_UNIT, unit);
        }

        if (savedInstanceState != null) {
            // Saved state is read after the extras, so on recreation the unit the user switched to
            // wins over the one the caller passed.
            unit = savedInstanceState.getInt(com.valrato.water.alarm.ui.firstuse.CustomGoalActivity.Extras.KEY_UNIT, unit);
        }

        if (unit == -1) {
            // no value was set if we display the activity the first time -> use default
            unit = UnitSystem.getDefault(Locale.getDefault()).id;
        }

        // -1 reaches the switcher when neither source holds a value.
        int value = -1;
        if (extras!=null) {
            value = extras.getInt(Extras.KEY_VALUE, -1);
        }

        if (savedInstanceState != null) {
            value = savedInstanceState.getInt(Extras.KEY_VALUE, value);
        }

        // Hard limits in both units; input outside them is an error. Example: 5 ml or 400 oz falls
        // outside this range.
        InputLimits defaultLimits = new InputLimits();
        defaultLimits.unit = unit;
        defaultLimits.maxMl = 9000;
        defaultLimits.maxOz = 300;
        defaultLimits.minMl = 10;
        defaultLimits.minOz = 1;
        defaultLimits.noInputMessage = getString(R.string.goal_validation_no_input);
        defaultLimits.tooMuchIsError = true;
        defaultLimits.tooMuchMessage = getString(R.string.goal_validation_too_much);
        defaultLimits.tooLessIsError = true;
        defaultLimits.tooLessMessage = getString(R.string.goal_validation_too_less);

        // Recommended limits whose breach is only a warning. Example: 500 ml passes the hard range
        // of 10 to 9000 ml but falls under the 1000 ml minimum here, so it takes the warning path.
        InputLimits warningLimits = new InputLimits();
        warningLimits.unit = unit;
        warningLimits.maxMl = 4000;
        warningLimits.maxOz = 130;
        warningLimits.minMl = 1000;
        warningLimits.minOz = 30;
        warningLimits.noInputMessage = getString(R.string.goal_validation_no_input);
        warningLimits.tooMuchIsError = false;
        warningLimits.tooMuchMessage = getString(R.string.goal_validation_warning_too_much);
        warningLimits.tooLessIsError = false;
        warningLimits.tooLessMessage = getString(R.string.goal_validation_warning_too_less);

        valueUnitSwitcher.setup(unit, value, 2, defaultLimits, warningLimits, switcherListener);

        Analytics.getInstance(this).logEvent("custom_goal_opened", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unit and value are saved under the same keys onCreate reads, so recreation restores
        // both.
        outState.putInt(Extras.KEY_UNIT, unit);
        if (valueUnitSwitcher != null) {
            outState.putInt(Extras.KEY_VALUE, valueUnitSwitcher.getValidValue());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Writes the same keys as the other overload into the regular bundle.
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(Extras.KEY_UNIT, unit);
        if (valueUnitSwitcher!= null) {
            outState.putInt(Extras.KEY_VALUE, valueUnitSwitcher.getValidValue());
        }
    }

    /**
     * Keys shared by the incoming intent extras, the saved-state bundle and the result intent.
     */
    static class Extras {
        public static final String KEY_VALUE = "customgoalactivity.value";
        public static final String KEY_UNIT = "customgoalactivity.unit";
    }


    /**
     * Confirmation is left to the switcher, which answers through one of the switcherListener
     * callbacks.
     */
    public final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_finish) {
                valueUnitSwitcher.confirm();
            }
        }
    };

    /**
     * Static helper that takes the activity explicitly so the anonymous listener can call it; it
     * uses the edit text's window token and does nothing when the switcher returns no edit text.
     */
    public static void hideKeyboard(CustomGoalActivity customGoalActivity) {
        InputMethodManager imm = (InputMethodManager) customGoalActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = customGoalActivity.valueUnitSwitcher.getEditText();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public final EditTextUnitSwitcher.ValueListener switcherListener = new EditTextUnitSwitcher.ValueListener() {
        @Override
        public void onValueAccepted(int value, int unit) {
            Analytics analytics = Analytics.getInstance(CustomGoalActivity.this);
            // When unit is 2, the value goes through the US amount converter and then to
            // milliliters; for any other unit it is taken as milliliters already. The callbacks
            // below repeat this conversion.
            long ml = unit == 2 ? AmountConverter.Metric.toMilliliters(AmountConverter.Us.toAmount(value)) : value;
            Bundle bundle = new Bundle();
            bundle.putLong("goal_ml", ml);
            AmountFormatter formatter = new AmountFormatter(
                    UnitSystem.getById(unit));
            // The formatter receives the milliliters times one million; for example, 2000 ml is
            // passed as 2000000000.
            bundle.putString("goal_formatted", formatter.format(ml * 1000000L));
            bundle.putString("unit", Analytics.getUnitName(unit));
            analytics.logEvent("custom_goal_finished", bundle);

            hideKeyboard(CustomGoalActivity.this);
            Intent data = new Intent();
            // The result carries the value in the unit it was entered in, not the milliliter
            // figure logged above.
            data.putExtra(Extras.KEY_VALUE, value);
            data.putExtra(Extras.KEY_UNIT, unit);
            setResult(Activity.RESULT_OK, data);
            finish();
        }

        @Override
        public void onTextEdited() {
            // not interested here
        }

        @Override
        public void onErrorCleared() {
            // Restores the normal finish label and white text after warning or error styling.
            finishButton.setText(getString(R.string.goal_button_finish).toUpperCase());
            finishButton.setTextColor(Color.WHITE);
        }

        @Override
        public void onUnitError(int value, int unit, String message) {
            Analytics analytics = Analytics.getInstance(CustomGoalActivity.this);
            long ml = unit == 2 ? AmountConverter.Metric.toMilliliters(AmountConverter.Us.toAmount(value)) : value;
            Bundle bundle = new Bundle();
            bundle.putLong("goal_ml", ml);
            AmountFormatter formatter = new AmountFormatter(
                    UnitSystem.getById(unit));
            bundle.putString("goal_formatted", formatter.format(ml * 1000000L));
            bundle.putString("unit", Analytics.getUnitName(unit));
            analytics.logEvent("custom_goal_warning_shown", bundle);

            // Show ignore button because not within recommendations
            finishButton.setText(getString(R.string.goal_button_finish_anyway).toUpperCase());
            // Yellow goes with the finish-anyway label, in contrast to the red used for range
            // errors below.
            finishButton.setTextColor(Color.YELLOW);
        }

        @Override
        public void onRangeError(int value, int unit, String message) {
            Analytics analytics = Analytics.getInstance(CustomGoalActivity.this);
            long ml = unit == 2 ? AmountConverter.Metric.toMilliliters(AmountConverter.Us.toAmount(value)) : value;
            Bundle bundle = new Bundle();
            bundle.putLong("goal_ml", ml);
            AmountFormatter formatter = new AmountFormatter(
                    UnitSystem.getById(unit));
            bundle.putString("goal_formatted", formatter.format(ml * 1000000L));
            bundle.putString("unit", Analytics.getUnitName(unit));
            analytics.logEvent("custom_goal_error_shown", bundle);
            // Not valid input
            finishButton.setText(getString(android.R.string.cancel).toUpperCase());
            // This only relabels the button to cancel; onRangeErrorRepeated below is what closes
            // the screen.
            finishButton.setTextColor(Color.RED);
        }

        @Override
        public void onUnitErrorRepeated(int value, int unit, String message) {
            // Only logs analytics; this callback sets no result and leaves the screen open.
            Analytics analytics = Analytics.getInstance(CustomGoalActivity.this);
            long ml = unit == 2 ? AmountConverter.Metric.toMilliliters(AmountConverter.Us.toAmount(value)) : value;
            Bundle bundle = new Bundle();
            bundle.putLong("goal_ml", ml);
            AmountFormatter formatter = new AmountFormatter(
                    UnitSystem.getById(unit));
            bundle.putString("goal_formatted", formatter.format(ml * 1000000L));
            bundle.putString("unit", Analytics.getUnitName(unit));
            analytics.logEvent("custom_goal_finish_with_warning", bundle);
        }

        @Override
        public void onRangeErrorRepeated(int value, int unit, String message) {
            // Logs the cancel, hides the keyboard and closes with RESULT_CANCELED and no data.
            Analytics analytics = Analytics.getInstance(CustomGoalActivity.this);
            long ml = unit == 2 ? AmountConverter.Metric.toMilliliters(AmountConverter.Us.toAmount(value)) : value;
            Bundle bundle = new Bundle();
            bundle.putLong("goal_ml", ml);
            AmountFormatter formatter = new AmountFormatter(
                    UnitSystem.getById(unit));
            bundle.putString("goal_formatted", formatter.format(ml * 1000000L));
            bundle.putString("unit", Analytics.getUnitName(unit));
            analytics.logEvent("custom_goal_canceled", bundle);

            hideKeyboard(CustomGoalActivity.this);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        @Override
        public void onUnitSwitched(int unit) {
            Analytics analytics = Analytics.getInstance(CustomGoalActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("unit", Analytics.getUnitName(unit));
            analytics.logEvent("custom_goal_unit_changed", bundle);
            // Stored so onSaveInstanceState keeps the newly chosen unit.
            CustomGoalActivity.this.unit = unit;
        }
    };
}
