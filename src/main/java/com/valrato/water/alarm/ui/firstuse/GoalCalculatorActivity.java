/*
 * Runs a step-by-step goal questionnaire: a ViewPager2 holds an optional gender page and four more
 * pages, which read and write the answers kept in this activity's fields through the
 * GoalCalculatorHost methods. Values come from the intent extras, then from saved state, which
 * overrides them after recreation. The pager only exposes pages up to the first one not marked
 * done: setChecked records the current page in the indicator, firstFreeNumber turns that set into
 * a page count, and StepPagerAdapter caps getItemCount at it. Next hands control to the current
 * page; back and previous step backwards and finish from the first page.
 */
package com.valrato.water.alarm.ui.firstuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.components.pageindicator.NumericCircleCheckIndicator;

import analytics.Analytics;
import goalcalculator.FirstStepFragment;
import app.goal.GoalPageListener;
import app.lifestyle.LifestyleCategory;
import model.Gender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import units.UnitSystem;

public class GoalCalculatorActivity extends app.ui.BaseActivity implements app.goal.GoalCalculatorHost {
	public static final int DEFAULT_VALUE = 0;
	/**
	 * -1 marks an unchosen unit; onCreate replaces it with the locale's default, and
	 * getWeightInGrams treats 2 as pounds.
	 */
	public int unit = -1;
	public boolean useGender = false;
	/**
	 * The same fallback constant is used for the intent extra, the restored value and this
	 * default; getTargetMillis hands it to the pages.
	 */
	public long dayStamp = -5364666000000L;
	/**
	 * -1 in each answer field means the user has not given it yet.
	 */
	public int lifestyle = -1;
	public int gender = -1;
	public int weight = -1;
	public int age = -1;

	public StepPagerAdapter pagerAdapter;
	public ViewPager2 pager;
	public NumericCircleCheckIndicator indicator;
	public View nextButton;

	/**
	 * Last scroll state seen, -1 before any; pendingPosition is the page where the most recent
	 * settle came to rest.
	 */
	public int scrollState = -1;
	public int pendingPosition = -1;

	public GoalCalculatorActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_calculator_activity);
		indicator = (NumericCircleCheckIndicator) findViewById(R.id.indicator);
		nextButton = findViewById(R.id.next_button);
		pager = (ViewPager2) findViewById(R.id.viewpager);

		// Extras are read first so that saved state, read next, can override them; a restored unit
		// falls back to the extra's value rather than to -1.
		Bundle bundleExtra = getIntent().getExtras();
		if (bundleExtra != null) {
			unit = bundleExtra.getInt("goal_calc_unit", -1);
			useGender = bundleExtra.getBoolean("goal_calc_use_gender", false);
			dayStamp = bundleExtra.getLong("goal_calc_day", -5364666000000L);
		}

		if (savedInstanceState != null) {
			ArrayList<Integer> checkedItems = savedInstanceState.getIntegerArrayList("goal_calc_checked_items");
			if (checkedItems != null) {
				// Checked pages go back into the indicator before the adapter is built, so
				// firstFreeNumber restores the same number of reachable pages.
				for (int i : checkedItems) {
					indicator.addCheckedItem(i);
				}
			}
			unit = savedInstanceState.getInt("goal_calc_unit", unit);
			useGender = savedInstanceState.getBoolean("goal_calc_use_gender", false);
			dayStamp = savedInstanceState.getLong("goal_calc_day", -5364666000000L);
			lifestyle = savedInstanceState.getInt("goal_calc_lifestyle", -1);
			gender = savedInstanceState.getInt("goal_calc_gender", -1);
			weight = savedInstanceState.getInt("goal_calc_weight", -1);
			age = savedInstanceState.getInt("goal_calc_age", -1);
		}

		if (unit == -1) {
			unit = UnitSystem.getDefault(Locale.getDefault()).id;
		}

		nextButton.setOnClickListener(navClickListener);
		findViewById(R.id.prev_button).setOnClickListener(navClickListener);

		// The list has 5 entries with gender and 4 without; its size becomes the adapter's page
		// total and the indicator's count.
		List<Fragment> fragments = new ArrayList<>();

		// Gender is asked before the other steps; weight, age and activity are asked in both modes.
		if (useGender) {
			fragments.add(new app.goal.GoalGenderPageFragment());
		}
		fragments.add(new FirstStepFragment());

		fragments.add(new com.valrato.water.alarm.ui.firstuse.SecondStepFragment());
		fragments.add(new com.valrato.water.alarm.ui.firstuse.ThirdStepFragment());
		fragments.add(new app.goal.GoalCalculatorFragment());

		// After recreation the pager shows the fragments the framework restored, so the list must
		// refer to those instances.
		if (savedInstanceState != null) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
				if (restored != null) {
					fragments.set(i, restored);
				}
			}
		}

		pagerAdapter = new StepPagerAdapter(this, fragments);
		pagerAdapter.setNumberOfPages(fragments.size());
		// Starts with as many pages as the checked run allows, e.g. 1 when nothing is checked.
		pagerAdapter.setNumberOfSelectedSteps(firstFreeNumber());

		pager.setAdapter(pagerAdapter);
		pager.registerOnPageChangeCallback(pageChangeListener);
		pager.setPageTransformer(new StepPageTransformer());
		// A limit of 5 on each side covers the whole list of at most 5 pages, so pages stay
		// attached while the user moves between them.
		pager.setOffscreenPageLimit(5);

		indicator.setViewPager(pager, fragments.size());

		Analytics.getInstance(this).logEvent(
				"goal_calc_opened", null);
	}

	@Override
	public void onDestroy() {
		// Unregisters the indicator's and this activity's page callbacks and empties the adapter's
		// page list before the base class tears down.
		if (indicator != null && indicator.viewPager != null) {
			indicator.viewPager.unregisterOnPageChangeCallback(indicator.pageChangeCallback);
		}
		if (pager != null) {
			pager.unregisterOnPageChangeCallback(pageChangeListener);
		}
		if (pagerAdapter != null && pagerAdapter.fragments != null) {
			pagerAdapter.fragments.clear();;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A result for request code 10582 passes its value and unit to the page now shown; a
			// value of -1 is ignored.
			if (requestCode == 10582 && data != null) {
				int value = data.getIntExtra("customgoalactivity.value", -1);
				int valueUnit = data.getIntExtra("customgoalactivity.unit", -1);
				if (value != -1 && pagerAdapter != null && pager != null) {
					pagerAdapter.getPageAt(pager.getCurrentItem()).onValueChanged(value, UnitSystem.getById(valueUnit));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps to the previous page; only from the first page does it finish,
		// cancelling in gender mode and otherwise returning the unit under goal_calc_unit.
		if (!goPrevious()) {
			if (useGender) {
				setResult(RESULT_CANCELED);
				super.onBackPressed();
			} else {
				Intent backData = new Intent();
				backData.putExtra("goal_calc_unit", unit);
				setResult(RESULT_OK, backData);
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves every key onCreate reads back, plus the indicator's checked pages.
		outState.putIntegerArrayList("goal_calc_checked_items", indicator.getCheckedItems());
		outState.putInt("goal_calc_unit", unit);
		outState.putBoolean("goal_calc_use_gender", useGender);
		outState.putLong("goal_calc_day", dayStamp);
		outState.putInt("goal_calc_gender", gender);
		outState.putInt("goal_calc_lifestyle", lifestyle);
		outState.putInt("goal_calc_weight", weight);
		outState.putInt("goal_calc_age", age);
	}

	/**
	 * Length of the unbroken run of checked indexes starting at 0, plus one: checked {3, 0, 1}
	 * sorts to 0, 1, 3, matches at 0 and 1, stops at 3, and returns 3, so pages 0 to 2 are
	 * reachable; nothing checked gives 1.
	 */
	public final int firstFreeNumber() {
		ArrayList<Integer> checkedItems = new ArrayList<>(indicator.getCheckedItems());
		Collections.sort(checkedItems);
		int numberToSet = 1;
		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.get(i) == i) {
				numberToSet++;
			} else {
				break;
			}
		}
		return numberToSet;
	}

	@Override
	public boolean isGenderUsed() {
		return useGender;
	}

	@Override
	public boolean next() {
		int next = pager.getCurrentItem() + 1;
		int itemCount = pagerAdapter.getItemCount();
		if (next < itemCount) {
			pager.setCurrentItem(next);
			return true;
		}
		return false;
	}

	@Override
	public LifestyleCategory getMode() {
		// -1 (not chosen) gives null
		return lifestyle == -1 ? null : LifestyleCategory.getById(lifestyle);
	}

	@Override
	public void setMode(LifestyleCategory lifestyle) {
		this.lifestyle = lifestyle == null ? -1 : lifestyle.id;
	}

	@Override
	public Gender getGender() {
		return Gender.getById(gender);
	}

	@Override
	public void setGender(Gender gender) {
		// null is stored as Gender.NOT_SET's id rather than -1.
		this.gender = gender == null ? Gender.NOT_SET.id : gender.id;
	}

	@Override
	public int getWeight() {
		return weight;
	}

	@Override
	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public UnitSystem getUnit() {
		return UnitSystem.getById(unit);
	}

	@Override
	public void setUnit(UnitSystem unit) {
		this.unit = unit.id;
	}

	@Override
	public int getAge() {
		return age;
	}

	@Override
	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public long getTargetMillis() {
		return dayStamp;
	}

	public boolean goPrevious() {
		int prev = pager.getCurrentItem() - 1;
		if (prev >= 0) {
			pager.setCurrentItem(prev);
			return true;
		}
		return false;
	}

	@Override
	public void setChecked(boolean checked) {
		// Marks or unmarks the page now shown, then recomputes the reachable count; unchecking a
		// page drops every page after it from the pager.
		if (!checked) {
			indicator.removeCheckedItem(pager.getCurrentItem());
		} else {
			indicator.addCheckedItem(pager.getCurrentItem());
		}

		int numberToSet = firstFreeNumber();
		pagerAdapter.setNumberOfSelectedSteps(numberToSet);
	}

	@Override
	public int getWeightInGrams() {
		// Converts the stored weight to grams: unit 2 is read as pounds, so 150 gives 150 × 0.4536
		// × 1000 = 68040; any other unit is read as kilograms, so 70 gives 70000.
		if (weight == -1) {
			// none entered
			return -1;
		} else if (unit == 2) {
			float value = weight * 0.4536f * 1000;
			return Math.round(value);
		} else {
			return Math.round(weight * 1000);
		}
	}

	/**
	 * Previous steps back and leaves the activity from the first page; next never moves the pager
	 * itself but calls onPageShown on the current page, which decides what follows.
	 */
	public final View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.prev_button:
					if (pager != null && pagerAdapter != null) {
						if (!goPrevious()) {
							onBackPressed();
						}
					}
					break;
				case R.id.next_button:
					if (pager != null && pagerAdapter != null) {
						int currentIndex = pager.getCurrentItem();
						pagerAdapter.getPageAt(currentIndex).onPageShown();
					}
					break;
			}
		}
	};

	public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// A settle that ends in idle records where the pager rests; pendingPosition stays -1
			// until the first such settle, so the drag check below cannot match before then.
			if (scrollState == ViewPager2.SCROLL_STATE_SETTLING && state == ViewPager2.SCROLL_STATE_IDLE) {
				pendingPosition = pager.getCurrentItem();
			} else if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING && state == ViewPager2.SCROLL_STATE_SETTLING) {
				// a drag that settles back on the same page
				if (pager.getCurrentItem() == pendingPosition) {
					pagerAdapter.getPageAt(pager.getCurrentItem()).onPageHidden();
				}
			}
			scrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			// Every selection shows the next button again.
			nextButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Serves pages from the activity's list and exposes only as many as the checked steps allow.
	 */
	public static class StepPagerAdapter extends FragmentStateAdapter {
		public int numberOfSelectedSteps = 1;
		public int totalSteps = 4;
		public final List<Fragment> fragments;

		public StepPagerAdapter(FragmentActivity activity, List<Fragment> fragments) {
			super(activity);
			this.fragments = fragments;
		}

		@Override
		public Fragment createFragment(int position) {
			// Returns the list's own instance, so the pager shows the same objects the activity
			// restored into the list.
			return fragments.get(position);
		}

		@Override
		public int getItemCount() {
			// Caps the page count: with 5 pages and 3 selected steps, 3 pages exist.
			return Math.min(totalSteps, numberOfSelectedSteps);
		}

		void setNumberOfSelectedSteps(int numberOfSelectedSteps) {
			// Rebinds the pager only when the count actually changes.
			if (numberOfSelectedSteps != this.numberOfSelectedSteps) {
				this.numberOfSelectedSteps = numberOfSelectedSteps;
				notifyDataSetChanged();
			}
		}

		/**
		 * Does not notify the pager; onCreate calls it before the adapter is attached.
		 */
		public void setNumberOfPages(int totalSteps) {
			this.totalSteps = totalSteps;
		}

		/**
		 * Every fragment in the list must implement GoalPageListener, or this cast fails.
		 */
		public GoalPageListener getPageAt(int index) {
			return (GoalPageListener) fragments.get(index);
		}
	}

	/**
	 * Keeps each moving page's frame in place while its content slides and its background fades.
	 */
	public static class StepPageTransformer implements ViewPager2.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			int pageWidth = page.getWidth();
			View contentView = page.findViewById(R.id.content);
			View finishButton = page.findViewById(R.id.button_finish);
			View titleView = page.findViewById(R.id.title);
			View descriptionView = page.findViewById(R.id.description);
			View backgroundView = page.findViewById(R.id.background);
			// Page leaving to the left, position -1 to 0: translating by -position × width cancels
			// the pager's own slide. Content, finish button, title and description get position ×
			// width back, so they move as usual, and background alpha is position + 1, e.g. 0.5 at
			// -0.5.
			if (!(position < -1.0f) && position <= 0.0f) {
				page.setTranslationX(-position * pageWidth);
				if (contentView != null) {
					contentView.setTranslationX(pageWidth * position);
				}
				if (finishButton != null) {
					finishButton.setTranslationX(pageWidth * position);
				}
				if (titleView != null) {
					titleView.setTranslationX(pageWidth * position);
				}
				if (descriptionView != null) {
					descriptionView.setTranslationX(pageWidth * position);
				}
				if (backgroundView != null) {
					backgroundView.setAlpha(position + 1);
				}
			} else if (!(position < -1.0f) && position <= 1.0f) {
				page.setTranslationX(-position * pageWidth);
				if (contentView != null) {
					contentView.setTranslationX(pageWidth * position);
				}
				if (finishButton != null) {
					finishButton.setTranslationX(pageWidth * position);
				}
				if (titleView != null) {
					titleView.setTranslationX(pageWidth * position);
				}
				if (descriptionView != null) {
					descriptionView.setTranslationX(pageWidth * position);
				}
				if (backgroundView != null) {
					backgroundView.setAlpha(1 - position);
				}
			}
		}
	}
}
