package com.valrato.water.alarm.ui.firstuse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.BaseScreenTrackerFragment;
import goalcalculator.InputLimits;

import app.goal.GoalCalculatorHost;
import app.goal.GoalPageListener;
import app.support.ViewHelper;
import units.UnitSystem;

/**
 * Age page of the goal calculator (the second page): the age is typed in years; an accepted value
 * is stored on the host, checks the step and, unless only a blocked swipe asked for it, moves to
 * the next page.
 */
public class SecondStepFragment extends BaseScreenTrackerFragment implements GoalPageListener {

    public GoalCalculatorHost host;

    public EditTextUnitSwitcher valueUnitSwitcher;

    /** Set only between onResume and onPause; page callbacks do nothing while it is false. */
    public boolean resumed = false;

    /** False only while a blocked swipe validates the input, so acceptance then does not advance. */
    public boolean advanceOnAccept = true;

    public final EditTextUnitSwitcher.ValueListener valueListener = new EditTextUnitSwitcher.ValueListener() {
        @Override
        public void onErrorCleared() {
        }

        @Override
        public void onTextEdited() {
            // An edited value has to be confirmed again before the later pages can be reached.
            if (resumed && host != null) {
                // Unchecking the step blocks the later pages until the value is accepted again.
                host.setChecked(false);
            }
        }

        @Override
        public void onRangeError(int value, int unit, String errorMsg) {
        }

        @Override
        public void onRangeErrorRepeated(int value, int unit, String errorMsg) {
        }

        @Override
        public void onUnitError(int value, int unit, String errorMsg) {
        }

        @Override
        public void onUnitErrorRepeated(int value, int unit, String errorMsg) {
        }

        @Override
        public void onValueAccepted(int value, int unit) {
            if (host == null) {
                return;
            }
            // The value is in years, so the unit is not used.
            host.setAge(value);
            host.setChecked(true);
            if (advanceOnAccept) {
                // Only the next button advances; a blocked swipe leaves the page where it is.
                host.next();
            }
        }

        @Override
        public void onUnitSwitched(int newUnit) {
            // Years have no second unit; the switch is hidden for this input.
        }
    };

    @Override
    public String getScreenName() {
        return "GoalCalculatorPageAgeFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement GoalCalculatorHost, or this cast throws.
        this.host = (GoalCalculatorHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal_age, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.goal_calc_age_title).toUpperCase());

        // Hard bounds: outside 1 to 120 years is an error; years are the same in both units.
        InputLimits limits = new InputLimits();
        // The ml and oz fields hold years here. For example, 0 or 121 is refused, while 3 or 101
        // is accepted with a warning.
        limits.minMl = 1;
        limits.maxMl = 120;
        limits.minOz = 1;
        limits.maxOz = 120;
        limits.noInputMessage = getString(R.string.age_validation_no_input);
        limits.tooMuchIsError = true;
        limits.tooMuchMessage = getString(R.string.age_validation_too_much);
        limits.tooLessIsError = true;
        limits.tooLessMessage = getString(R.string.age_validation_too_less);

        // Soft bounds inside the hard ones: outside 4 to 100 years only warns.
        InputLimits warningLimits = new InputLimits();
        warningLimits.minMl = 4;
        warningLimits.maxMl = 100;
        warningLimits.minOz = 4;
        warningLimits.maxOz = 100;
        warningLimits.noInputMessage = getString(R.string.age_validation_no_input);
        warningLimits.tooMuchIsError = false;
        warningLimits.tooMuchMessage = getString(R.string.age_validation_warning_too_much);
        warningLimits.tooLessIsError = false;
        warningLimits.tooLessMessage = getString(R.string.age_validation_warning_too_less);

        this.valueUnitSwitcher = view.findViewById(R.id.value_unit_switcher);
        // The input starts from the age already stored on the host.
        this.valueUnitSwitcher.setup(host.getUnit().id, host.getAge(), 3, limits, warningLimits, valueListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the keyboard shows so page callbacks act from now on.
        this.resumed = true;
        this.valueUnitSwitcher.showKeyboard();
    }

    @Override
    public void onPause() {
        this.resumed = false;
        // The keyboard is hidden when the page loses focus, before the next page shows.
        ViewHelper.hideKeyboard(getView());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The switcher is cleared with its view. The page callbacks use it only while resumed,
        // which is already false after onPause.
        this.valueUnitSwitcher = null;
        super.onDestroyView();
    }

    /** The next button: the input is confirmed and, when accepted, the pager moves on. */
    @Override
    public void onPageShown() {
        // Calls outside onResume and onPause are ignored, since the input may not be showing.
        if (!this.resumed) {
            return;
        }
        // Set each time, so an acceptance from the next button always advances.
        this.advanceOnAccept = true;
        this.valueUnitSwitcher.confirm();
    }

    /** A blocked swipe: the input is checked, so its error shows or the step gets checked. */
    @Override
    public void onPageHidden() {
        if (!this.resumed) {
            return;
        }
        // Lowered only around this confirm call and restored right after, so the next button
        // advances again.
        this.advanceOnAccept = false;
        this.valueUnitSwitcher.confirm();
        this.advanceOnAccept = true;
    }

    @Override
    public void onValueChanged(int millis, UnitSystem unit) {
    }
}
