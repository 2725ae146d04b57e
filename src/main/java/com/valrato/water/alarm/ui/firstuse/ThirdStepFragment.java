package com.valrato.water.alarm.ui.firstuse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.BaseScreenTrackerFragment;

import app.goal.GoalCalculatorHost;
import app.goal.GoalPageListener;
import app.lifestyle.LifestyleCategory;
import app.support.ViewHelper;
import dialogs.LifestyleChooserDialog;
import units.UnitSystem;

/**
 * Lifestyle page of the goal calculator (the third page): choosing an activity level stores it on
 * the host, checks the step and moves to the next page.
 */
public class ThirdStepFragment extends BaseScreenTrackerFragment implements GoalPageListener {

    /** The level buttons' ids, in the order of LifestyleChooserDialog.CATEGORIES. */
    public static final int[] BUTTON_IDS = {
            R.id.lifestyleInactiveButton, R.id.lifestyleNormalButton, R.id.lifestyleActiveButton,
            R.id.lifestyleVeryActiveButton};

    /**
     * Null until onCreate sets it from the activity; every use below checks for null first.
     */
    public GoalCalculatorHost host;

    /**
     * Filled in onCreateView at the same index as BUTTON_IDS. Entries stay null before that, and
     * updateSelection skips them.
     */
    public final View[] buttons = new View[BUTTON_IDS.length];

    /** Set only between onResume and onPause; page callbacks do nothing while it is false. */
    public boolean resumed = false;

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without an Integer tag is ignored, so the cast below cannot fail.
            if (host == null || !(v.getTag() instanceof Integer)) {
                return;
            }
            // The tag holds the lifestyle id set in onCreateView.
            host.setMode(LifestyleCategory.getById((Integer) v.getTag()));
            // A tap both checks the step and moves to the next page.
            confirmLifestyle(true);
        }
    };

    @Override
    public String getScreenName() {
        return "GoalCalculatorPageLifestyleFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement GoalCalculatorHost, or this cast throws.
        this.host = (GoalCalculatorHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal_lifestyle, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.lifestyle_chooser_title).toUpperCase());
        // Index i ties a button to its label and category, so LABELS and CATEGORIES need at least
        // BUTTON_IDS.length entries.
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            TextView button = view.findViewById(BUTTON_IDS[i]);
            button.setText(LifestyleChooserDialog.LABELS[i]);
            button.setTag(LifestyleChooserDialog.CATEGORIES[i].id);
            button.setOnClickListener(clickListener);
            buttons[i] = button;
        }
        // Marks a level the host already holds, such as when the view is recreated.
        updateSelection();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // A page with no input closes the keyboard the age page may have left open.
        ViewHelper.hideKeyboard(getView());
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so page callbacks during the pause are ignored.
        this.resumed = false;
        super.onPause();
    }

    /** Selection mirrors the host's lifestyle; none chosen clears every button. */
    public final void updateSelection() {
        LifestyleCategory mode = host != null ? host.getMode() : null;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                // Compared by reference, so the host's value must be the same object as the
                // CATEGORIES entry.
                buttons[i].setSelected(mode == LifestyleChooserDialog.CATEGORIES[i]);
            }
        }
    }

    /**
     * Returns true once a lifestyle is chosen; then checks the step and, if advance is true, moves
     * to the next page.
     */
    public final boolean confirmLifestyle(boolean advance) {
        updateSelection();
        // With no lifestyle chosen, the step stays unchecked and the pager does not move.
        if (host == null || host.getMode() == null) {
            return false;
        }
        host.setChecked(true);
        if (advance) {
            host.next();
        }
        return true;
    }

    @Override
    public void onPageShown() {
        if (!this.resumed) {
            return;
        }
        // Showing the page with a lifestyle already chosen moves straight on to the next page.
        confirmLifestyle(true);
    }

    @Override
    public void onPageHidden() {
        if (!this.resumed) {
            return;
        }
        // Leaving the page checks the step without moving the pager.
        confirmLifestyle(false);
    }

    /**
     * This page has no amount input, so value changes are ignored.
     */
    @Override
    public void onValueChanged(int millis, UnitSystem unit) {
    }
}
