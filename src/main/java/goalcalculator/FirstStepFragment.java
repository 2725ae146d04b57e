package goalcalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.BaseScreenTrackerFragment;
import com.valrato.water.alarm.ui.firstuse.EditTextUnitSwitcher;

import app.goal.GoalCalculatorHost;
import app.goal.GoalPageListener;
import app.support.ViewHelper;
import units.UnitSystem;

/**
 * Weight page of the goal calculator (the first page when gender is not asked): the weight is
 * typed in kg or lb; an accepted value is stored on the host with its unit, checks the step and,
 * unless only a blocked swipe asked for it, moves to the next page.
 */
public class FirstStepFragment extends BaseScreenTrackerFragment implements GoalPageListener {

    /**
     * This stays null until onCreate, which is why the listener checks it.
     */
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
                // The host only learns of the edit while the page is resumed.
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
            // The unit is stored with the value, so the weight keeps the unit it was typed in.
            host.setUnit(UnitSystem.getById(unit));
            host.setWeight(value);
            host.setChecked(true);
            if (advanceOnAccept) {
                host.next();
            }
        }

        @Override
        public void onUnitSwitched(int newUnit) {
            if (host != null) {
                host.setUnit(UnitSystem.getById(newUnit));
            }
        }
    };

    @Override
    public String getScreenName() {
        // This is the name reported for screen tracking, and it is not the class name.
        return "GoalCalculatorPageWeightFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement GoalCalculatorHost, or this cast throws.
        this.host = (GoalCalculatorHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the container's owner attaches it.
        View view = inflater.inflate(R.layout.fragment_goal_weight, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.weight_chooser_title).toUpperCase());

        // Hard bounds: outside 10 to 400 kg or 20 to 880 lb is an error.
        InputLimits limits = new InputLimits();
        limits.minMl = 10;
        limits.maxMl = 400;
        limits.minOz = 20;
        limits.maxOz = 880;
        limits.noInputMessage = getString(R.string.weight_validation_no_input);
        limits.tooMuchIsError = true;
        limits.tooMuchMessage = getString(R.string.weight_validation_too_much);
        limits.tooLessIsError = true;
        limits.tooLessMessage = getString(R.string.weight_validation_too_less);

        // Soft bounds inside the hard ones: outside 30 to 200 kg or 66 to 440 lb only warns.
        InputLimits warningLimits = new InputLimits();
        warningLimits.minMl = 30;
        warningLimits.maxMl = 200;
        warningLimits.minOz = 66;
        warningLimits.maxOz = 440;
        warningLimits.noInputMessage = getString(R.string.weight_validation_no_input);
        warningLimits.tooMuchIsError = false;
        warningLimits.tooMuchMessage = getString(R.string.weight_validation_warning_too_much);
        warningLimits.tooLessIsError = false;
        warningLimits.tooLessMessage = getString(R.string.weight_validation_warning_too_less);

        this.valueUnitSwitcher = view.findViewById(R.id.value_unit_switcher);
        // This needs the host that onCreate set, because it reads the stored unit and weight from
        // it.
        this.valueUnitSwitcher.setup(host.getUnit().id, host.getWeight(), 1, limits, warningLimits, valueListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // Another page may have switched the unit meanwhile.
        this.valueUnitSwitcher.setUnit(host.getUnit().id);
        this.valueUnitSwitcher.showKeyboard();
    }

    @Override
    public void onPause() {
        this.resumed = false;
        // The keyboard is hidden while the view still exists.
        ViewHelper.hideKeyboard(getView());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The reference is dropped with the view; the resumed flag keeps the page callbacks from
        // reaching it afterwards.
        this.valueUnitSwitcher = null;
        super.onDestroyView();
    }

    /** The next button: the input is confirmed and, when accepted, the pager moves on. */
    @Override
    public void onPageShown() {
        if (!this.resumed) {
            return;
        }
        // Reset in case an earlier hidden-page check was cut short.
        this.advanceOnAccept = true;
        this.valueUnitSwitcher.confirm();
    }

    /** A blocked swipe: the input is checked, so its error shows or the step gets checked. */
    @Override
    public void onPageHidden() {
        if (!this.resumed) {
            return;
        }
        // This only works if confirm reports acceptance before it returns. A callback that comes
        // later sees true again and advances.
        this.advanceOnAccept = false;
        this.valueUnitSwitcher.confirm();
        this.advanceOnAccept = true;
    }

    @Override
    public void onValueChanged(int millis, UnitSystem unit) {
    }
}
