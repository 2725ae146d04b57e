/*
 * Calculator page for choosing a gender. Both buttons carry their Gender id as a tag and share one
 * click listener, which logs the choice, stores it in the host and confirms it. confirmGender
 * marks the step checked and moves on when asked to animate, or wiggles both buttons when no
 * gender is set yet. The host is the activity, and the resumed flag makes the host's page
 * callbacks do nothing outside onResume and onPause.
 */
package app.goal;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.water.alarm.R;

import app.support.ViewHelper;
import units.UnitSystem;
import model.Gender;
import analytics.Analytics;
import com.valrato.water.alarm.analytics.BaseScreenTrackerFragment;

public class GoalGenderPageFragment extends BaseScreenTrackerFragment implements GoalPageListener {

    /**
     * Cast from the activity in onCreate; null before that.
     */
    public GoalCalculatorHost host;

    public View femaleButton;
    public View maleButton;

    /**
     * True between onResume and onPause; page callbacks arriving outside that window are ignored.
     */
    public boolean resumed = false;

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int vid = v.getId();
            // Only the two gender buttons are handled.
            if (vid != R.id.genderFemaleButton && vid != R.id.genderMaleButton) {
                return;
            }

            // The tag is the int Gender id set in onCreateView, turned back into a Gender by way
            // of its string form.
            Gender gender = Gender.getById(Integer.parseInt(String.valueOf(v.getTag())));

            Analytics.getInstance(v.getContext());
            Bundle bundle = new Bundle();
            // "empty" stays for any gender other than MALE or FEMALE.
            String value = "empty";
            switch (gender) {
                case MALE:
                    value = "male";
                    break;
                case FEMALE:
                    value = "female";
                    break;
            }

            bundle.putString("lifestyle", value);
            Analytics.logEvent("goal_calc_gender_selected");
            GoalGenderPageFragment.this.host.setGender(gender);
            GoalGenderPageFragment.this.confirmGender(true);
        }
    };

    /**
     * A blocked swipe confirms without moving on, so with no gender chosen both buttons wiggle as
     * a hint.
     */
    @Override
    public void onPageHidden() {
        if (!this.resumed) {
            return;
        }

        confirmGender(false);
    }

    /**
     * The next button confirms, and advances only when a gender is set.
     */
    @Override
    public void onPageShown() {
        if (!this.resumed) {
            return;
        }

        confirmGender(true);
    }

    /**
     * This page has no amount, so custom goal values are ignored.
     */
    @Override
    public void onValueChanged(int millis, UnitSystem unit) {

    }

    /**
     * Created on the first wiggle and reused afterwards, so repeated hints restart one animator
     * per button; both are cancelled in onPause.
     */
    public ObjectAnimator femaleAnimator = null;
    public ObjectAnimator maleAnimator = null;

    /**
     * Rotates the view to -5, 5, -5, 5, -5 degrees and back to 0 over 750 ms on a cubic path
     * curve; the returned animator must be kept by the caller for reuse.
     */
    public static ObjectAnimator wiggle(View view, ObjectAnimator animator) {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(view, "rotation", 0.0F, -5.0F, 5.0F, -5.0F, 5.0F, -5.0F, 0.0F);
            animator.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.4F, 0.0F, 0.2F, 1.0F));
            animator.setDuration(750L);
        }

        animator.start();
        return animator;
    }

    @Override
    public final String getScreenName() {
        return "GoalCalculatorPageGenderFragment";
    }

    /**
     * Needs the button views from onCreateView. With no host or no gender, neither button is
     * selected.
     */
    public final void updateSelection() {
        Gender gender = this.host != null ? this.host.getGender() : null;
        if (gender == null || gender == Gender.NOT_SET) {
            this.femaleButton.setSelected(false);
            this.maleButton.setSelected(false);
            return;
        }

        if (gender == Gender.FEMALE) {
            this.femaleButton.setSelected(true);
            this.maleButton.setSelected(false);
            return;
        }

        if (gender == Gender.MALE) {
            this.femaleButton.setSelected(false);
            this.maleButton.setSelected(true);
            return;
        }
    }

    /**
     * Returns true only when the host has a gender; with animate false the step is checked but
     * next is not called.
     */
    public final boolean confirmGender(boolean animate) {
        updateSelection();
        if (this.host == null) {
            return false;
        }

        Gender gender = this.host.getGender();
        if (gender == null || gender == Gender.NOT_SET) {
            this.femaleAnimator = wiggle(maleButton, femaleAnimator);
            this.maleAnimator = wiggle(femaleButton, maleAnimator);
            return false;
        }

        // The step is marked checked before next, so the host can move past it.
        this.host.setChecked(true);
        if (animate) {
            this.host.next();
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity a = this.getActivity();
        // The activity must implement GoalCalculatorHost, or this cast throws.
        this.host = (GoalCalculatorHost) a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal_gender, container, false);
        ((TextView)view.findViewById(R.id.genderTitle)).setText(this.getString(R.string.onboarding_quick_setup_gender).toUpperCase());

        this.femaleButton = view.findViewById(R.id.genderFemaleButton);
        this.femaleButton.setTag(Gender.FEMALE.id);
        this.femaleButton.setOnClickListener(this.clickListener);

        this.maleButton = view.findViewById(R.id.genderMaleButton);
        this.maleButton.setTag(Gender.MALE.id);
        this.maleButton.setOnClickListener(this.clickListener);

        updateSelection();
        return view;
    }

    @Override
    public void onPause() {
        // Cleared first so page callbacks during teardown do nothing, then any running wiggles are
        // cancelled.
        this.resumed = false;
        if (this.femaleAnimator != null) {
            this.femaleAnimator.cancel();
        }

        if (this.maleAnimator != null) {
            this.maleAnimator.cancel();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;

        // A page with no input closes the keyboard a previous page may have left open.
        ViewHelper.hideKeyboard(this.getView());
    }


}
