/*
 * Shows the first-use goal picker: five preset goal buttons, a unit switch, a custom-goal screen
 * and a goal calculator, and hands the chosen amount on to sign-in and account loading. Amounts
 * are longs at 1,000,000 per millilitre. applyUnit fills the button labels and tags from
 * goalValues, and a click or a custom result reaches saveGoal, which locks and fades the controls
 * and registers a UserAuthListener. That listener and its TargetLoadCallback write back into the
 * public fields userDataQuery, userDataListener, targetLoaded and finishing, and call
 * enableButtons on failure. The paused and targetLoaded flags let onResume move on to the main
 * screen when loading ended while the activity was in the background.
 */
package com.valrato.water.alarm.ui.firstuse;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.ValueEventListener;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import app.notification.ReminderHelper;
import app.factory.RefPaths;

import java.util.Locale;

import analytics.Analytics;

import units.AmountConverter;
import units.AmountFormatter;
import units.UnitSystem;

import app.ui.BaseActivity;

public class QuickGoalActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Preset buttons; each tag holds the Long amount that applyUnit gave it, and onClick reads it
	 * back.
	 */
	public Button goalButton1;
	public Button goalButton2;
	public Button goalButton3;
	public Button goalButton4;
	public Button goalButton5;

	public Button switchUnitButton;
	public View calculateButton;

	public Button goalMoreButton;
	public TextView chooseOwnText;
	public View rootView;
	public static final int NO_VALUE_TAG = 0;

	/**
	 * Current unit id, -1 only until onCreate calls applyUnit. Id 2 takes the fluid-ounce path
	 * throughout this class and any other id takes the litre one.
	 */
	public int unit = -1;
	/**
	 * Flipped on each resume that does not lead on to the main screen.
	 */
	public boolean resumeToggle = false;
	/**
	 * Set in onPause and cleared in onResume, so TargetLoadCallback can hold off navigation while
	 * the screen is not shown.
	 */
	public boolean paused = false;
	/**
	 * Read by applyUnit: when true, the L goes before the number on the preset labels.
	 */
	public boolean isRtl = false;

	/**
	 * Set by UserAuthListener and cleared by TargetLoadCallback once a target is found, so the
	 * value listener is detached from the same query it was added to.
	 */
	public com.google.firebase.database.Query userDataQuery = null;
	public ValueEventListener userDataListener = null;
	/**
	 * True from saveGoal until a failure path resets it; it blocks a second save while one is in
	 * flight.
	 */
	public boolean finishing = false;
	/**
	 * Set once an existing target is loaded or the calculator saved a goal; onResume then opens
	 * the main screen.
	 */
	public boolean targetLoaded = false;

	public static Intent newIntent(android.content.Context context)
	{
		return new Intent(context, QuickGoalActivity.class);
	}

	/**
	 * An amount in nanolitres as litres (fluid ounces for US) through the given number format,
	 * with "L" (or "fl oz") after it when showUnit is set. With forceDecimals, exactly
	 * decimals fraction digits are shown (-1: at least one), e.g. 2,450 ml with 2 gives "2.45 L".
	 */
	public static String formatAmount(final long amount, final UnitSystem unit, java.text.NumberFormat numberFormat, boolean showUnit, boolean forceDecimals, int decimals)
	{
		boolean us = unit == UnitSystem.US;
		double value = us ? amount / (double) AmountConverter.NL_PER_FL_OZ : amount / (1000.0 * AmountConverter.NL_PER_ML);
		// Cloned so the decimal settings below never change the caller's format or the default
		// instance.
		java.text.NumberFormat format = (java.text.NumberFormat) (numberFormat != null ? numberFormat : java.text.NumberFormat.getNumberInstance(Locale.getDefault())).clone();
		if (forceDecimals)
		{
			format.setMinimumFractionDigits(decimals < 0 ? 1 : decimals);
			// With decimals -1 the maximum keeps the format's own limit, raised to 1 so that the
			// forced minimum of 1 fits.
			format.setMaximumFractionDigits(decimals < 0 ? Math.max(1, format.getMaximumFractionDigits()) : decimals);
		}
		String formatted = format.format(value);
		if (!showUnit)
		{
			return formatted;
		}
		return formatted + (us ? " fl oz" : " L");
	}

	/**
	 * Label for a preset: unit shown and no forced decimals; addUnit only decides whether L comes
	 * before or after the number.
	 */
	public static String formatGoal(final long amount, final int unit, boolean addUnit)
	{
		return formatGoalValue(amount, unit, addUnit, true, false, -1);
	}

	/**
	 * Undoes the lock from saveGoal: re-enables every control and sets its alpha straight back to
	 * 1. The failure paths in UserAuthListener and TargetLoadCallback call it.
	 */
	public static void enableButtons(QuickGoalActivity activity)
	{
		activity.goalButton1.setEnabled(true);
		activity.goalButton2.setEnabled(true);
		activity.goalButton3.setEnabled(true);
		activity.goalButton4.setEnabled(true);
		activity.goalButton5.setEnabled(true);
		activity.switchUnitButton.setEnabled(true);
		activity.chooseOwnText.setEnabled(true);
		activity.goalMoreButton.setEnabled(true);
		activity.calculateButton.setEnabled(true);
		activity.goalButton1.setAlpha(1.0f);
		activity.goalButton2.setAlpha(1.0f);
		activity.goalButton3.setAlpha(1.0f);
		activity.goalButton4.setAlpha(1.0f);
		activity.goalButton5.setAlpha(1.0f);
		activity.switchUnitButton.setAlpha(1.0f);
		activity.chooseOwnText.setAlpha(1.0f);
		activity.goalMoreButton.setAlpha(1.0f);
		activity.calculateButton.setAlpha(1.0f);
	}

	/**
	 * Formats amount with AmountFormatter, without unit or grouping, then adjusts the fraction
	 * digits as text rather than by rounding, and adds L for any unit other than 2.
	 */
	public static String formatGoalValue(final long amount, final int unit, boolean beginWithUnit, boolean showUnitDefault, boolean forceDecimals, int forcedDecimals)
	{
		AmountFormatter formatter = new AmountFormatter(UnitSystem.getById(unit));
		formatter.showUnit = false;
		formatter.grouping = false;
		String formatted = formatter.format(amount);
		// A comma decimal separator becomes a dot, so the digit counting below also works for
		// locales that write a comma.
		formatted = formatted.replace(',', '.').trim();
		// forcedDecimals -1 only pads a single-character result: 2 becomes 2.0, while 12 or 2.5
		// are left as they are.
		if (forceDecimals && forcedDecimals == -1)
		{
			if (formatted.length() < 2 && !formatted.contains("."))
			{
				formatted = RefPaths.concat(formatted, ".0");
			}
		}
		else if (forceDecimals)
		{
			// Digits after the dot, e.g. 3 for 2.456 and 0 for 2.
			int decimals = formatted.contains(".") ? (formatted.length() - formatted.indexOf(".") - 1) : 0;
			// Example with forcedDecimals 0: 2.5 has one decimal, so the length of 3 minus 1 minus
			// 1 keeps just 2.
			if (forcedDecimals == 0 && decimals > 0)
			{
				// there are decimals but we do not support any .. remove them
				formatted = formatted.substring(0, formatted.length() - decimals - 1);
			}
			else if (forcedDecimals > decimals)
			{
				// Example with forcedDecimals 2: 2 gains a dot and two zeros, while 2.5 gains one
				// zero.
				if (!formatted.contains("."))
				{
					formatted = RefPaths.concat(formatted, ".");
				}
				for (int i = 0 ; i < forcedDecimals - decimals ; i++)
				{
					formatted = RefPaths.concat(formatted, "0");
				}
			}
			else if (forcedDecimals < decimals)
			{
				// Cuts the extra digits without rounding: 2.456 with forcedDecimals 1 keeps 2.4.
				formatted = formatted.substring(0, formatted.length() - (decimals - forcedDecimals));
			}
		}

		// Unit 2 gets no unit text here; instead, applyUnit adds (fl. oz.) to the heading above
		// the buttons.
		if (showUnitDefault && unit != 2)
		{
			if (beginWithUnit)
			{
				return RefPaths.concat("L", formatted);
			}
			else
			{
				return RefPaths.concat(formatted, "L");
			}
		}
		else
		{
			return formatted;
		}
	}

	/**
	 * Preset amounts for a unit, of which applyUnit uses only the first five. The metric entries
	 * are millilitres times 1,000,000, from 1,000 ml up to 10,000 ml in 500 ml steps; unit 2 has
	 * its own fixed list.
	 */
	public static long[] goalValues(int initialUnit)
	{
		if (initialUnit == 2)
		{
			return new long[]{1005000000L, 1478000000L, 2011000000L, 2514000000L, 2957000000L, 4436000000L, 5915000000L, 7393000000L, 8872000000L, 10350000000L};
		}
		else
		{
			return new long[]{1000000L * 1000L, 1000000L * 1500L, 2000L * 1000000L, 2500L * 1000000L, 3000L * 1000000L, 3500L * 1000000L, 4000L * 1000000L, 4500L * 1000000L, 5000L * 1000000L, 5500L * 1000000L, 6000L * 1000000L, 6500L * 1000000L, 7000L * 1000000L, 7500L * 1000000L, 8000L * 1000000L, 8500L * 1000000L, 9000L * 1000000L, 9500L * 1000000L, 10000L * 1000000L};
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the custom goal screen that the goal-more button starts; a value of -1 means
		// no amount came back.
		if (resultCode == RESULT_OK && requestCode == 10671 && data != null)
		{
			int tempAmount = data.getIntExtra("customgoalactivity.value", -1);
			int tempUnit = data.getIntExtra("customgoalactivity.unit", -1);
			if (tempAmount != -1)
			{
				// Unit 2 values go through AmountConverter.Us; others are millilitres, e.g. 2000
				// becomes 2,000,000,000.
				long absoluteAmount = tempUnit == 2 ? AmountConverter.Us.toAmount(tempAmount) : tempAmount * 1000000L;
				Analytics.get(this).logGoal(this, absoluteAmount, tempUnit, 10);
				this.saveGoal(absoluteAmount);
			}
		}
		// The calculator's finish saved its goal and returns no data: first use is done, so the
		// return to this screen leads on to the diary. Its back returns only the unit.
		if (resultCode == RESULT_OK && requestCode == 12773 && data == null)
		{
			this.targetLoaded = true;
		}
		// A back from the calculator only carries the unit, which is applied only when it differs
		// from the current one.
		if (resultCode == RESULT_OK && requestCode == 12773 && data != null)
		{
			int newUnit = data.getIntExtra("goal_calc_unit", -1);
			if (this.unit != newUnit)
			{
				this.applyUnit(newUnit);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Closes the whole task rather than going back to any earlier screen.
		this.finishAndRemoveTask();
	}

	@Override
	public void onClick(final View clicked)
	{
		if (clicked.getId() == R.id.button_calculate)
		{
			Analytics analytics = Analytics.get(this);
			Bundle params = new Bundle();
			params.putString("unit", Analytics.unitName(this.unit));
			analytics.logEvent("quick_goal_calculate_pressed", params);
			Intent intent = new Intent(this, GoalCalculatorActivity.class);
			intent.putExtra("goal_calc_unit", this.unit);
			intent.putExtra("goal_calc_use_gender", false);
			intent.putExtra("goal_calc_day", -5364666000000L);
			// This request code matches the calculator checks in onActivityResult.
			this.startActivityForResult(intent, 12773);
		}
		else if (clicked.getId() == R.id.button_goal_more)
		{
			Intent intent = new Intent(this, CustomGoalActivity.class);
			intent.putExtra("customgoalactivity.unit", this.unit);
			this.startActivityForResult(intent, 10671);
		}
		else if (clicked.getId() == R.id.button_goal_1 || clicked.getId() == R.id.button_goal_2 || clicked.getId() == R.id.button_goal_3 || clicked.getId() == R.id.button_goal_4 || clicked.getId() == R.id.button_goal_5)
		{
			// The tag is the Long set by applyUnit, so unboxing gives the preset amount for the
			// current unit.
			Object tag = clicked.getTag();
			long selectedGoal = (long) tag;
			Analytics.get(this).logGoal(this, selectedGoal, this.unit, 20);
			this.saveGoal(selectedGoal);

		}
		else if (clicked.getId() == R.id.button_switch_unit)
		{
			// Any unit other than 2 switches to 2, and 2 switches to 1.
			int newUnit = this.unit == 2 ? 1 : 2;
			Analytics analytics = Analytics.get(this);
			Bundle params = new Bundle();
			params.putString("unit", Analytics.unitName(newUnit));
			analytics.logEvent("quick_goal_unit_changed", params);
			this.applyUnit(newUnit);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goal_quick_goal_activity);
		this.rootView = this.findViewById(R.id.root);

		this.goalButton1 = this.rootView.findViewById(R.id.button_goal_1);
		this.goalButton2 = this.rootView.findViewById(R.id.button_goal_2);
		this.goalButton3 = this.rootView.findViewById(R.id.button_goal_3);
		this.goalButton4 = this.rootView.findViewById(R.id.button_goal_4);
		this.goalButton5 = this.rootView.findViewById(R.id.button_goal_5);
		this.goalButton1.setOnClickListener(this);
		this.goalButton2.setOnClickListener(this);
		this.goalButton3.setOnClickListener(this);
		this.goalButton4.setOnClickListener(this);
		this.goalButton5.setOnClickListener(this);

		this.switchUnitButton = this.rootView.findViewById(R.id.button_switch_unit);
		this.switchUnitButton.setOnClickListener(this);

		this.chooseOwnText = this.rootView.findViewById(R.id.text_choose_own);

		this.calculateButton = this.findViewById(R.id.button_calculate);
		this.goalMoreButton = this.findViewById(R.id.button_goal_more);
		this.calculateButton.setOnClickListener(this);
		this.goalMoreButton.setOnClickListener(this);

		TextView text = this.rootView.findViewById(R.id.title);
		text.setText(this.getString(R.string.goal_title).toUpperCase());

		// If detecting the layout direction fails, the labels fall back to the left-to-right
		// order.
		try
		{
			Locale locale = Locale.getDefault();
			this.isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
		}
		catch (Exception e2)
		{
			this.isRtl = false;
		}

		Intent startIntent = this.getIntent();
		// The unit comes from the start intent, saved state overrides it, and the locale default
		// applies only when both give -1.
		int temp_unit = startIntent != null ? startIntent.getIntExtra("quickgoal.unit", -1) : -1;
		if (savedInstanceState != null)
		{
			temp_unit = savedInstanceState.getInt("quickgoal.unit", temp_unit);
		}
		if (temp_unit == -1)
		{
			temp_unit = UnitSystem.getDefault(Locale.getDefault()).id;
		}
		// Must run after all the views are found, since applyUnit writes their texts and tags.
		this.applyUnit(temp_unit);

		Analytics.get(this).logEvent("quick_goal_opened", null);
	}

	@Override
	public void onPause()
	{
		// Recorded before super, so onResume can tell a return from the background apart from the
		// first start.
		this.paused = true;
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onActivityResult runs before onResume, so a targetLoaded set there, or set by
		// TargetLoadCallback while paused, is seen here and leads to the main screen with the task
		// cleared.
		boolean paused = this.paused;
		this.paused = false;
		if (paused && this.targetLoaded)
		{
			Intent intent = MainActivity.createIntent(this, 51);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(intent);
			this.finish();
		}
		else
		{
			this.resumeToggle = !this.resumeToggle;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState, final PersistableBundle outPersistentState)
	{
		super.onSaveInstanceState(outState, outPersistentState);
		// -1 is not stored, so a restore falls back to the intent or the locale default.
		if (this.unit != -1)
		{
			outState.putInt("quickgoal.unit", this.unit);
		}
	}

	/**
	 * Sets the unit, then labels and tags the five presets with the first five goalValues. The
	 * switch button names the other unit: LITER while on unit 2, FL OZ otherwise.
	 */
	public final void applyUnit(int unit)
	{
		this.unit = unit;
		long[] values = goalValues(unit);
		this.goalButton1.setText(formatGoal(values[0], this.unit, this.isRtl));
		this.goalButton1.setTag(values[0]);
		this.goalButton2.setText(formatGoal(values[1], this.unit, this.isRtl));
		this.goalButton2.setTag(values[1]);
		this.goalButton3.setText(formatGoal(values[2], this.unit, this.isRtl));
		this.goalButton3.setTag(values[2]);
		this.goalButton4.setText(formatGoal(values[3], this.unit, this.isRtl));
		this.goalButton4.setTag(values[3]);
		this.goalButton5.setText(formatGoal(values[4], this.unit, this.isRtl));
		this.goalButton5.setTag(values[4]);
		this.switchUnitButton.setText(this.getString(R.string.goal_switch_unit_button, this.unit == 2 ? "LITER" : "FL OZ"));

		if (this.unit == 2)
		{
			// Unit 2 preset labels carry no unit, so the heading names fluid ounces.
			this.chooseOwnText.setText(String.format("%s (fl. oz.):", this.getString(R.string.goal_text_choose_your_own_goal).trim()));
		}
		else
		{
			this.chooseOwnText.setText(String.format("%s:", this.getString(R.string.goal_text_choose_your_own_goal).trim()));
		}
	}

	public final void saveGoal(long amount)
	{
		// Guards against a second click or result arriving during the fade and the account lookup.
		if (this.finishing)
		{
			return;
		}
		this.finishing = true;

		// first set the buttons inactive
		this.goalButton1.setEnabled(false);
		this.goalButton2.setEnabled(false);
		this.goalButton3.setEnabled(false);
		this.goalButton4.setEnabled(false);
		this.goalButton5.setEnabled(false);
		this.switchUnitButton.setEnabled(false);
		this.chooseOwnText.setEnabled(false);
		this.goalMoreButton.setEnabled(false);
		this.calculateButton.setEnabled(false);

		// Fades to alpha 0 over 200 ms; if the save fails, enableButtons sets the alpha back to 1.
		this.goalButton1.animate().setDuration(200).alpha(0).start();
		this.goalButton2.animate().setDuration(200).alpha(0).start();
		this.goalButton3.animate().setDuration(200).alpha(0).start();
		this.goalButton4.animate().setDuration(200).alpha(0).start();
		this.goalButton5.animate().setDuration(200).alpha(0).start();
		this.switchUnitButton.animate().setDuration(200).alpha(0).start();
		this.chooseOwnText.animate().setDuration(200).alpha(0).start();
		this.goalMoreButton.animate().setDuration(200).alpha(0).start();
		this.calculateButton.animate().setDuration(200).alpha(0).start();

		ReminderHelper.rescheduleAll(this.getApplicationContext());

		FirebaseAuth auth = FirebaseAuth.getInstance();
		// Firebase calls an AuthStateListener once with the current state when it is added, so
		// UserAuthListener runs even if the user is already signed in.
		auth.addAuthStateListener(new UserAuthListener(this, amount));
	}
}
