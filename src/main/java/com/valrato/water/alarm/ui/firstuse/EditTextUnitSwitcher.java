/*
 * Combines a numeric text field with two unit labels and a switch button into one input widget
 * that checks the number against two InputLimits objects and reports each event to a
 * ValueListener. setup must run first: it inflates the layout and registers this object as the
 * editor-action, text-change, selection-menu and click handler. It then applies the unit and fills
 * in the starting amount. checkInput treats metricLimits as hard bounds that always block, and
 * imperialLimits as softer bounds whose message blocks only until the same message is confirmed
 * again. Editing the text, or switching unit with text present, clears the shown message and
 * restarts that two-step confirmation.
 */
package com.valrato.water.alarm.ui.firstuse;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.water.alarm.R;

import java.util.Locale;

import goalcalculator.InputLimits;
import units.UnitSystem;

public class EditTextUnitSwitcher extends RelativeLayout
		implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, ActionMode.Callback {
	/**
	 * Current unit id; onClick toggles it between 1 and 2, and applyUnit shows 2 as the FL OZ or
	 * LB side.
	 */
	public int unit;
	/**
	 * Picks the label set in applyUnit: 1 weight, 2 volume, 3 years with no unit switch.
	 */
	public int unitType;
	public ValueListener listener;
	public EditText editText;
	public InputLimits metricLimits;
	public InputLimits imperialLimits;
	public TextView errorText;
	/**
	 * The last range and unit messages shown; checkInput compares against them to tell a first
	 * error from a repeated one, and null means none is shown.
	 */
	public String unitErrorMessage;
	public String rangeErrorMessage;

	public TextView unitOption1Text;
	public TextView unitOption2Text;

	/**
	 * Only passes the attributes on; the child views stay null until setup inflates the layout, so
	 * callers must run setup before any method other than showKeyboard, which checks for null.
	 */
	public EditTextUnitSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing before setup; otherwise focuses the field and makes an implicit request for the
	 * soft keyboard.
	 */
	public void showKeyboard() {
		if (editText != null) {
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A lone 0 is wiped so the entry cannot start with zero; the setText call re-enters this
		// method with empty text, so the listener hears onTextEdited twice for that edit.
		if (editText.length() == 1 && s.toString().equals("0")) {
			editText.setText("");
		}
		// Any edit drops the stored messages, so after a change a warning again blocks once before
		// it lets the value through.
		if (unitErrorMessage != null || rangeErrorMessage != null) {
			unitErrorMessage = null;
			rangeErrorMessage = null;
			errorText.setVisibility(INVISIBLE);
			if (listener != null) {
				listener.onErrorCleared();
			}
		}
		if (listener != null) {
			listener.onTextEdited();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void setup(int unit, int value, int unitType,
	                  InputLimits metricLimits, InputLimits imperialLimits,
	                  ValueListener listener) {
		this.unit = unit;
		this.unitType = unitType;
		this.listener = listener;
		this.metricLimits = metricLimits;
		this.imperialLimits = imperialLimits;
		// With -1 the locale's default unit system is used; this.unit holds -1 only until
		// applyUnit below replaces it.
		if (unit == -1) {
			unit = UnitSystem.getDefault(Locale.getDefault()).id;
		}
		removeAllViews();
		inflate(getContext(), R.layout.layout_edit_text_unit_switcher, this);
		errorText = (TextView) findViewById(R.id.error_text);
		unitOption1Text = (TextView) findViewById(R.id.switch_unit_option_1_text);
		unitOption2Text = (TextView) findViewById(R.id.switch_unit_option_2_text);
		editText = (EditText) findViewById(R.id.value);
		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(this);
		// The selection callback below refuses to create its action mode, which keeps the cut,
		// copy and paste menu from appearing.
		editText.setCustomSelectionActionModeCallback(this);
		// Age input has no second unit: the switch is hidden and gets no click listener, so
		// onClick never toggles units for it.
		if (this.unitType == 3) {
			unitOption1Text.setVisibility(INVISIBLE);
			findViewById(R.id.switch_unit_button_wrapper).setVisibility(INVISIBLE);
            unitOption2Text.setAlpha(1.0f);
		} else {
			findViewById(R.id.switch_unit_button_wrapper).setOnClickListener(this);
		}
		applyUnit(unit);
		setAmount(value);
	}

	/**
	 * Shows the active unit in the first label and the other unit in the second, e.g. unitType 1
	 * with unit 2 gives LB then KG; both limits objects receive the unit before their bounds are
	 * read below.
	 */
	public final void applyUnit(int unit) {
		this.unit = unit;
		metricLimits.unit = unit;
		imperialLimits.unit = unit;
		if (unitType == 2) {
			unitOption1Text.setText(unit == 2 ? "FL OZ" : "ML");
			unitOption2Text.setText(this.unit == 2 ? "ML" : "FL OZ");
		}
		if (unitType == 1) {
			unitOption1Text.setText(this.unit == 2 ? "LB" : "KG");
			unitOption2Text.setText(this.unit == 2 ? "KG" : "LB");
		}
		if (unitType == 3) {
			unitOption1Text.setText(null);
			unitOption2Text.setText(getContext().getString(R.string.years).toUpperCase());
		}

		// Max length is the digit count of metricLimits.getMax(), e.g. a max of 300 allows 3
		// characters; longer text already present is cut to fit.
		int maxChars = String.valueOf(metricLimits.getMax()).length();
		InputFilter.LengthFilter editTextFilter = new InputFilter.LengthFilter(maxChars);
		InputFilter[] filters = new InputFilter[] { editTextFilter };
		editText.setFilters(filters);
		// currentText is read before any cut, so the emptiness check below looks at the old text;
		// the setText call fires afterTextChanged.
		String currentText = editText.getText().toString();
        if (currentText.length() > maxChars) {
	        editText.setText(currentText.substring(0, maxChars));
        }
		// With text present any shown message is cleared and the value is selected, so the next
		// keystroke replaces it.
		if (!currentText.isEmpty()) {
			unitErrorMessage = null;
			rangeErrorMessage = null;
			errorText.setVisibility(INVISIBLE);
			if (listener != null) {
				listener.onErrorCleared();
			}
			editText.selectAll();
		}
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * Range check with no side effects: empty text, values below metricLimits.getMin() and values
	 * at or above getMax() give -1, e.g. with bounds 20 and 300, 299 passes and 300 fails;
	 * imperialLimits is not consulted.
	 */
	public int getValidValue() {
		int value = getEnteredValue();
		if (value == -1) {
			return -1;
		}
		if (value < metricLimits.getMin()) {
			return -1;
		}
		if (value >= metricLimits.getMax()) {
			return -1;
		}
		return value;
	}

	/**
	 * Blank text after trimming gives -1, which the callers here read as no input.
	 */
	public int getEnteredValue() {
		String valueText = editText.getText().toString().trim();
		return valueText.isEmpty() ? -1 : Integer.parseInt(valueText);
	}

	/**
	 * Full check that also hides the keyboard and reports onValueAccepted on success.
	 */
	public boolean confirm() {
		return checkInput(true);
	}

	/**
	 * No input, below metricLimits.getMin() or at or above its getMax() is a range error; inside
	 * that band, below imperialLimits.getMin() or above its getMax() is a unit warning. Example
	 * with metric 20..300 and imperial 40..200: 250 gives the too-high warning, the first call
	 * returns false, and a second call with the text unchanged reports onUnitErrorRepeated and
	 * returns true.
	 */
	public boolean checkInput(boolean acceptAndFinish) {
		int value = getEnteredValue();
		String rangeErrorMsg = null;
		String unitErrorMsg = null;
		if (value == -1) {
			rangeErrorMsg = metricLimits.noInputMessage;
		} else if (value < metricLimits.getMin()) {
			rangeErrorMsg = metricLimits.getTooLowMessage();
		} else if (value < metricLimits.getMax()) {
			if (value < imperialLimits.getMin()) {
				unitErrorMsg = imperialLimits.getTooLowMessage();
			} else if (value > imperialLimits.getMax()) {
				editText.selectAll();
				unitErrorMsg = imperialLimits.getTooHighMessage();
			}
		} else {
			rangeErrorMsg = metricLimits.getTooHighMessage();
		}

		// Entered when there is no range error or it differs from the one on screen; a new range
		// error is shown and the value selected for retyping.
		if (rangeErrorMsg == null || rangeErrorMessage == null || !rangeErrorMessage.equals(rangeErrorMsg)) {
			if (rangeErrorMsg != null) {
				editText.selectAll();
				rangeErrorMessage = rangeErrorMsg;
				errorText.setText(rangeErrorMsg);
				errorText.setVisibility(VISIBLE);
				rangeErrorMessage = rangeErrorMsg;
				if (listener != null)
					listener.onRangeError(value, unit, rangeErrorMsg);
				return false;
			}
		}
		// The same range error again is reported as a repeat but still blocks, so range errors
		// never let the value through.
		if (rangeErrorMsg != null) {
			if (listener != null) listener.onRangeErrorRepeated(value, unit, rangeErrorMsg);
			return false;
		}
		// a warning blocks only the first time it is shown for the same message
		if (unitErrorMsg == null || unitErrorMessage == null || !unitErrorMessage.equals(unitErrorMsg)) {
			if (unitErrorMsg != null) {
				unitErrorMessage = unitErrorMsg;
				errorText.setText(unitErrorMsg);
				errorText.setVisibility(VISIBLE);
				unitErrorMessage = unitErrorMsg;
				if (listener != null) listener.onUnitError(value, unit, unitErrorMsg);
				return false;
			}
		}
		if (unitErrorMsg != null) {
			if (listener != null) listener.onUnitErrorRepeated(value, unit, unitErrorMsg);
		}
		// With acceptAndFinish false the value is only checked; the keyboard stays and nothing is
		// accepted.
		if (acceptAndFinish) {
			if (editText != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			if (listener != null) {
				listener.onValueAccepted(value, unit);
			}
		}
		return true;
	}

	/**
	 * Returning false aborts the selection action mode, so long-pressing the text opens no menu.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	/**
	 * The listener hears the new unit before applyUnit runs, while this.unit still holds the old
	 * one.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.switch_unit_button_wrapper) {
			int newUnit = unit == 1 ? 2 : 1;
			if (listener != null) {
				listener.onUnitSwitched(newUnit);
			}
			applyUnit(newUnit);
		}
	}

	/**
	 * A failed confirm consumes the Done action so the field stays with its error shown; on
	 * success false lets the default Done handling run.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			handled = !confirm();
		}
		return handled;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Writes only when the number differs, which avoids a needless afterTextChanged round; values
	 * of 0 or below empty the field.
	 */
	public void setAmount(int value) {
		if (getEnteredValue() != value) {
			if (value > 0) {
				editText.setText(String.valueOf(value));
			} else {
				editText.setText(null);
			}
		}
	}

	/**
	 * Skipping an unchanged unit means a same-unit call neither clears messages nor reselects the
	 * text.
	 */
	public void setUnit(int unit) {
		if (this.unit != unit) applyUnit(unit);
	}

	/**
	 * Receives the widget's events; every call site checks for a null listener first.
	 */
	public interface ValueListener {
		void onErrorCleared();
		void onTextEdited();
		void onRangeError(int value, int unit, String errorMsg);
		void onRangeErrorRepeated(int value, int unit, String errorMsg);
		void onUnitError(int value, int unit, String errorMsg);
		void onUnitErrorRepeated(int value, int unit, String errorMsg);
		void onValueAccepted(int value, int unit);
		void onUnitSwitched(int newUnit);
	}
}
