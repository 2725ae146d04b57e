package app.goal;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.BaseScreenTrackerFragment;
import com.valrato.water.alarm.ui.firstuse.CustomGoalActivity;

import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.DateTime;

import app.lifestyle.LifestyleCategory;
import queries.TargetQuery;
import model.AmountSource;
import remote.RemoteLogger;
import target.TargetEntryBuilder;
import units.AmountConverter;
import units.UnitSystem;

/**
 * Last page of the goal calculator: shows the daily goal computed from the host's weight, age and
 * lifestyle (or the one typed on the custom goal screen) and, on finish, saves it for the host's
 * day through the GoalDateCallback chain, which ends the activity with RESULT_OK.
 */
public class GoalCalculatorFragment extends BaseScreenTrackerFragment implements GoalPageListener {

    /** Request code of the custom goal screen; the activity hands its result to the shown page. */
    public static final int REQUEST_CUSTOM_GOAL = 10582;

    public GoalCalculatorHost host;

    /** Set only between onResume and onPause; the save chain stops while it is false. */
    public boolean resumed = false;

    /** True while the save chain runs, so finish is not started twice. */
    public boolean loading = false;

    public TextView amountText;

    public NumberFormat numberFormat;

    /** The goal shown, in nanolitres; a custom goal replaces the calculated one. */
    public long amount = 0L;

    public AmountSource source = AmountSource.Calculated;

    public ValueAnimator amountAnimator = null;

    @Override
    public String getScreenName() {
        return "GoalCalculatorPageResultFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement GoalCalculatorHost, or this cast throws.
        this.host = (GoalCalculatorHost) getActivity();
        this.numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal_calculator, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.goal_title).toUpperCase());
        this.amountText = view.findViewById(R.id.goal_amount_text);
        view.findViewById(R.id.button_goal_more).setOnClickListener(v -> openCustomGoal());
        view.findViewById(R.id.button_finish).setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // Only the shown page is resumed by the pager, so the goal is computed from the inputs of
        // the pages before.
        if (this.source == AmountSource.Calculated) {
            // A custom goal survives resumes; only a calculated one follows changed inputs from
            // the earlier pages.
            this.amount = calculateAmount();
        }
        showAmount(true);
    }

    @Override
    public void onPause() {
        // Cleared first so the save chain, which checks it, stops at its next step once the page
        // is paused.
        this.resumed = false;
        if (this.amountAnimator != null) {
            // Cancelled so an animation running while paused stops updating the goal text.
            this.amountAnimator.cancel();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view, so showAmount sees null and skips instead of writing to a
        // destroyed view.
        this.amountText = null;
        super.onDestroyView();
    }

    /** The next button on this page finishes: the goal is saved. */
    @Override
    public void onPageShown() {
        // The pager can report the page before it is resumed; nothing is saved then.
        if (!this.resumed) {
            return;
        }
        save();
    }

    /** Nothing lies after this page, so a blocked swipe changes nothing. */
    @Override
    public void onPageHidden() {
    }

    /**
     * The custom goal screen's result: the value is in millilitres, or fluid ounces for US.
     */
    @Override
    public void onValueChanged(int value, UnitSystem unit) {
        if (this.host != null && unit != null) {
            this.host.setUnit(unit);
        }
        UnitSystem unitSystem = unit != null ? unit : UnitSystem.DEFAULT;
        // A null unit is left off the host and the value is read in UnitSystem.DEFAULT. Marking
        // the source Custom keeps onResume from recomputing over it.
        this.amount = unitSystem == UnitSystem.US
                ? AmountConverter.Us.toAmount(value)
                : value * AmountConverter.NL_PER_ML;
        this.source = AmountSource.Custom;
        showAmount(false);
    }

    /**
     * The weight-and-age part plus the lifestyle share for the host's inputs, on the unit's grid.
     */
    public final long calculateAmount() {
        if (this.host == null) {
            // Without a host there are no inputs, so the goal is 0.
            return 0L;
        }
        UnitSystem unit = this.host.getUnit();
        int grams = this.host.getWeightInGrams();
        int age = this.host.getAge();
        // A weight of 0 or less and a negative age count as not given and are passed as null.
        long base = TargetEntryBuilder.weightAndAgeAmount(unit, grams > 0 ? grams : null, age >= 0 ? age : null, false, false);
        LifestyleCategory mode = this.host.getMode();
        // The lifestyle share is computed from base and added on top of it.
        return base + TargetEntryBuilder.lifestyleAmount(unit, base, mode);
    }

    /**
     * Shows the goal; animated, it counts up from zero in millilitres (fluid ounces for US).
     */
    public final void showAmount(boolean animate) {
        if (this.amountText == null || this.host == null) {
            return;
        }
        UnitSystem unit = this.host.getUnit();
        // US shows no fraction digits and metric shows two, in both the animated and the direct
        // text.
        int precision = unit == UnitSystem.US ? 0 : 2;
        int end = (int) (unit == UnitSystem.US
                ? AmountConverter.OuncesConversion.fromMl(this.amount)
                : AmountConverter.Metric.toMilliliters(this.amount));
        // The previous animator is cancelled so its older value cannot overwrite the new one.
        if (this.amountAnimator != null) {
            this.amountAnimator.cancel();
        }
        // When not animated, start and end are equal, so the update listener only repeats the
        // final value.
        this.amountAnimator = ValueAnimator.ofInt(animate ? 0 : end, end);
        this.amountAnimator.setDuration(animate ? 750L : 0L);
        this.amountAnimator.addUpdateListener(new GoalSliderListener(this, unit, 1, precision));
        this.amountAnimator.start();
        if (!animate) {
            // A zero-length animation still reports its first frame later, so the text is set now.
            this.amountText.setText(com.valrato.water.alarm.ui.firstuse.QuickGoalActivity.formatAmount(this.amount, unit, this.numberFormat, true, true, precision));
        }
    }

    /** Opens the custom goal screen; the activity receives its result (REQUEST_CUSTOM_GOAL). */
    public final void openCustomGoal() {
        // When detached or without a host there is no activity to start from and no unit to pass.
        if (getActivity() == null || this.host == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CustomGoalActivity.class);
        intent.putExtra("customgoalactivity.unit", this.host.getUnit().id);
        // Started from the activity, not the fragment, so the activity gets the result and hands
        // it to the shown page.
        getActivity().startActivityForResult(intent, REQUEST_CUSTOM_GOAL);
    }

    /**
     * Starts the save chain for the host's day: reads the target in force on the day, then the
     * latest target, reminder settings, profile, weight, lifestyle, weather, pregnancy and
     * nursing, and writes the target, profile and weight.
     */
    public final void save() {
        // loading stays set once a chain starts, so a second tap or page event does nothing.
        if (this.loading || !this.resumed || this.host == null) {
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is started and loading stays false, so a later attempt
        // can still run.
        if (user == null) {
            return;
        }
        // loading and the host's checked state are set before the read is sent, so a quick answer
        // already finds them set.
        this.loading = true;
        this.host.setChecked(true);
        // The day is the host's day, not today. Source and amount are passed in now, so later
        // edits do not change this save.
        DateTime day = new DateTime(this.host.getTargetMillis());
        TargetQuery.forDay(day, RemoteLogger.userRef(user).child("trgt"))
                .addListenerForSingleValueEvent(new GoalDateCallback(this, day, this.source, this.amount));
    }
}
