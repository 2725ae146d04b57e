/*
 * Shows a dialog for choosing a date interval, either from a spinner of presets or, at position 0,
 * as a custom range picked with two date dialogs. An optional starting interval comes in through
 * fragment arguments set by withInterval; otherwise getDefaultInterval seeds the range and the
 * spinner starts on preset 2. Each spinner change or picked date runs validateInput, which turns
 * the current choice into fromDate and toDate through resolveInterval and shows either the inputs
 * or an error. Subclasses override onConfirm and the text getters, read the result through
 * getFromDate and getToDate, and may report long work with showProgress, incrementProgress and
 * finishProgress.
 */
package com.valrato.water.alarm.ui.components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valrato.water.alarm.R;
import analytics.Analytics;
import dates.DatePickers;
import dates.DateLabels;

import org.joda.time.Interval;

public class IntervalPicker extends DialogFragment {

    /**
     * Built through Analytics.tagFor from the simple class name; public so callers can use it when
     * showing or finding the fragment.
     */
    public static final String TAG = Analytics.tagFor(IntervalPicker.class.getSimpleName());
    private TextView intervalLabel;
    private Spinner intervalSpinner;
    private View fromLabel;
    private android.widget.TextView fromText;
    private View toLabel;
    private android.widget.TextView toText;
    private DatePicker fromDatePicker;
    private DatePicker toDatePicker;
    private android.widget.TextView errorText;
    private android.widget.TextView progressLabel;
    private android.widget.ProgressBar progressBar;
    /**
     * True only when both argument keys were present in onCreateDialog, in which case the spinner
     * opens on the custom range.
     */
    private boolean hasInitialInterval;
    /**
     * Steps counted by incrementProgress since the last showProgress; compared against
     * getMaxProgress by the progress bar.
     */
    private int progress = 0;
    /**
     * While true, the positive button does nothing, so a second confirm cannot start during
     * running work.
     */
    private boolean inProgress = false;
    /**
     * The last valid interval start; resolveInterval only overwrites it and toDate when the start
     * is not after the end.
     */
    private org.joda.time.DateTime fromDate = null;
    private org.joda.time.DateTime toDate = null;

    /**
     * Both endpoints must be non-null, or no arguments are set and the dialog falls back to
     * getDefaultInterval; returns this so it can be chained after construction.
     */
    protected IntervalPicker withInterval(org.joda.time.DateTime from, org.joda.time.DateTime to) {
        if (from != null && to != null) {
            Bundle args = new Bundle();
            args.putLong("interval.from", from.getMillis());
            args.putLong("interval.top", to.getMillis());

            setArguments(args);
        }
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final LayoutInflater layoutInflater
                = getActivity().getLayoutInflater();
        final View contentView
                = layoutInflater.inflate(R.layout.fragment_interval_picker, null);

        intervalLabel = (TextView) contentView.findViewById(R.id.interval_spinner_label);
        intervalSpinner = (Spinner) contentView.findViewById(R.id.interval_spinner);
        fromLabel = contentView.findViewById(R.id.from_picker_label);
        fromText = (android.widget.TextView) contentView.findViewById(R.id.from_picker);
        toLabel = contentView.findViewById(R.id.to_picker_label);
        toText = (android.widget.TextView) contentView.findViewById(R.id.to_picker);
        errorText = (android.widget.TextView) contentView.findViewById(R.id.error);
        progressLabel = (android.widget.TextView) contentView.findViewById(R.id.progress_label);
        progressBar = (android.widget.ProgressBar) contentView.findViewById(R.id.progress);

        // init fields
        final Interval defaultInterval = getDefaultInterval();
        // Both keys are required; a Bundle with only one of them is treated as no initial interval
        // at all.
        hasInitialInterval = getArguments() != null && getArguments().containsKey("interval.from") && getArguments().containsKey("interval.top");

        fromDate = hasInitialInterval ? new org.joda.time.DateTime(getArguments().getLong("interval.from")) : defaultInterval.getStart();
        toDate = hasInitialInterval ? new org.joda.time.DateTime(getArguments().getLong("interval.top")) : defaultInterval.getEnd();

        // now init the spinner
        final ArrayAdapter<CharSequence> arrayAdapter
                = ArrayAdapter.createFromResource(getActivity(),
                R.array.intervalPickerIntervals, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(arrayAdapter);
        // Position 0 is the custom range, and position 2 is the preset that resolveInterval turns
        // into the last 30 days, matching getDefaultInterval.
        intervalSpinner.setSelection(hasInitialInterval ? 0 : 2);
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the custom range may seed empty date fields first; every other
                // position is a preset computed entirely in resolveInterval.
                if (position == 0) {
                    initCustomRange();
                } else {
                    onPresetSelected();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        updateFromText();
        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joda months run 1 to 12 while the platform date picker uses 0 to 11, hence the
                // minus one; resolveInterval adds it back when reading the picker.
                DatePickers.create(getActivity(), fromDate.getYear(), fromDate.getMonthOfYear() - 1, fromDate.getDayOfMonth(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // The picked values y, m and d are not used directly; the picker itself is
                        // kept and read later by resolveInterval's custom case.
                        fromDatePicker = datePicker;

                        // Validation runs before the label update so that fromDate already holds
                        // the newly picked date when updateFromText formats it.
                        validateInput();
                        updateFromText();
                    }
                }).show();
            }
        });
        updateToText();
        toText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickers.create(getActivity(), toDate.getYear(), toDate.getMonthOfYear() - 1, toDate.getDayOfMonth(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        toDatePicker = datePicker;

                        validateInput();
                        updateToText();
                    }
                }).show();
            }
        });

        // create dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(getTitle())
                .setView(contentView)
                .setPositiveButton(getPositiveText(), new DialogInterface.OnClickListener() {
                    // Left empty because onStart replaces this button's click handling.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(getNegativeText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Routed through onCancel so subclasses can change what Cancel does; by
                        // default it only dismisses.
                        onCancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // support overriding onPositive Button handle from subclassing dialogs
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Replacing the listener after the dialog is shown stops AlertDialog's automatic
            // dismiss on the positive button, so the dialog stays open on invalid input or while
            // work is in progress, and only onConfirm decides whether to close.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!inProgress && validateInput()) {
                        onConfirm();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Cleared when the fragment stops, so a stopped run does not leave the positive button
        // blocked.
        inProgress = false;
        super.onStop();
    }

    /**
     * @return title of the dialog
     */
    protected String getTitle() {
        return getString(R.string.diary_action_pick_date);
    }

    /**
     * Invoked, if the positive button has been clicked.
     * <p/>
     * By default, dismisses the dialog.
     */
    protected void onConfirm() {
        dismiss();
    }

    protected void onCancel() {
        dismiss();
    }

    protected String getPositiveText() {
        return getString(R.string.dialog_button_ok);
    }

    protected String getNegativeText() {
        return getString(R.string.dialog_button_cancel);
    }

    /**
     * @return the interval to use, if no interval has been provided as argument.
     */
    protected Interval getDefaultInterval() {
        final org.joda.time.DateTime today = org.joda.time.DateTime.now();
        // Subtracting 29 days gives a span of 30 calendar days counting both today and the start
        // day.
        return new Interval(new org.joda.time.DateTime(today).minusDays(30 - 1), today);
    }

    /**
     * Increments the progress indicator.
     */
    protected void incrementProgress() {
        // Progress updates may arrive after the fragment is detached; the check keeps them from
        // touching views of a dialog that is gone.
        if (!isAdded()) {
            // No-op if not attached to an activity anymore
            return;
        }

        progress++;
        progressBar.setProgress(progress);
    }

    private boolean validateInput() {
        final String error = resolveInterval();
        // A null or empty message means the interval resolved; anything else is shown as the error
        // and blocks confirmation.
        if (!TextUtils.isEmpty(error)) {
            showError(error);
            return false;
        } else {
            showInputs();
            return true;
        }
    }

    private String resolveInterval() {
        // Every preset is measured from the current moment, so each resolve yields fresh values
        // and the time of day of now is kept in from and to.
        final org.joda.time.DateTime now = org.joda.time.DateTime.now();
        org.joda.time.DateTime from = now;
        org.joda.time.DateTime to = new org.joda.time.DateTime(now);

        switch (intervalSpinner.getSelectedItemPosition()) {
            case 0: {
                // When a picker was used, the date comes from it with month plus one, keeping the
                // time of day of now; otherwise the last stored fromDate is used unchanged.
                from = fromDatePicker != null ? from.withYear(fromDatePicker.getYear()).withMonthOfYear(fromDatePicker.getMonth() + 1).withDayOfMonth(fromDatePicker.getDayOfMonth()) : fromDate;
                to = toDatePicker != null ? to.withYear(toDatePicker.getYear()).withMonthOfYear(toDatePicker.getMonth() + 1).withDayOfMonth(toDatePicker.getDayOfMonth()) : toDate;
                break;
            }
            case 1: {
                // Minus six days gives seven calendar days including today; for example on the
                // 10th the start is the 4th.
                from = from.minusDays(7 - 1);
                break;
            }
            case 2: {
                from = from.minusDays(30 - 1);
                break;
            }
            case 3: {
                // Start of the current month up to now.
                from = from.withDayOfMonth(from.dayOfMonth().getMinimumValue());
                break;
            }
            case 4: {
                // Both ends move back one month, and the start is then set to the first day of
                // that previous month.
                from = from.minusMonths(1);
                from = from.withDayOfMonth(from.dayOfMonth().getMinimumValue());
                to = to.minusMonths(1);
                to = to.withDayOfMonth(from.dayOfMonth().getMaximumValue());
                break;
            }
            case 5: {
                // Start of the current year up to now.
                from = from.withDayOfYear(from.dayOfYear().getMinimumValue());
                break;
            }
        }

        // This is the only check; on failure fromDate and toDate keep their previous values, so
        // the getters still return the last valid interval.
        if (from.isAfter(to)) {
            return getString(R.string.statistic_export_error_period_from_greater_than_to);
        }

        fromDate = from;
        toDate = to;

        return null;
    }

    private void updateFromText() {
        final String value = DateLabels.formatDate(getActivity(), fromDate.getMillis(), false);
        fromText.setText(value);
    }

    private void updateToText() {
        final String value = DateLabels.formatDate(getActivity(), toDate.getMillis(), false);
        toText.setText(value);
    }

    private void initCustomRange() {
        final org.joda.time.DateTime now = org.joda.time.DateTime.now();

        if (TextUtils.isEmpty(fromText.getText())) {
            // Only empty fields are seeded, with a start 28 days before now, so a range already
            // shown in the labels is kept when switching back to custom.
            fromDate = new org.joda.time.DateTime(now).minusDays(28);

            fromText.setText(DateLabels.formatDate(getActivity(), fromDate.getMillis(), false));
        }
        if (TextUtils.isEmpty(toText.getText())) {
            toDate = now;
            toText.setText(DateLabels.formatDate(getActivity(), toDate.getMillis(), false));
        }

        validateInput();
    }

    private void onPresetSelected() {
        validateInput();
    }

    private void showInputs() {
        errorText.setText(null);
        intervalLabel.setVisibility(View.VISIBLE);
        intervalSpinner.setVisibility(View.VISIBLE);
        // The date labels and fields are shown only for the custom range; presets hide them
        // because their dates are computed.
        fromLabel.setVisibility(intervalSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE);
        fromText.setVisibility(intervalSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE);
        toLabel.setVisibility(intervalSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE);
        toText.setVisibility(intervalSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);
        progressLabel.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    /**
     * Shows the given error message.
     *
     * @param message the error to show
     */
    protected void showError(final String message) {
        errorText.setText(message);
        intervalLabel.setVisibility(View.VISIBLE);
        intervalSpinner.setVisibility(View.VISIBLE);
        // Same layout rules as showInputs, except that the error text stays visible.
        fromLabel.setVisibility(intervalSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE);
        fromText.setVisibility(intervalSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE);
        toLabel.setVisibility(intervalSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE);
        toText.setVisibility(intervalSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);
        progressLabel.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Show the progress indicator.
     * <p/>
     * Gets text and progress from {@link #getProgressText()} and {@link #getMaxProgress()}.
     */
    protected void showProgress() {
        // Blocks the positive button and resets the count before hiding all inputs in favour of
        // the progress bar and label.
        inProgress = true;

        progress = 0;
        // The maximum comes from getMaxProgress, 100 by default, so incrementProgress must be
        // called that many times to fill the bar.
        progressBar.setMax(getMaxProgress());
        progressLabel.setText(getProgressText());

        intervalLabel.setVisibility(View.GONE);
        intervalSpinner.setVisibility(View.GONE);
        fromLabel.setVisibility(View.GONE);
        fromText.setVisibility(View.GONE);
        toLabel.setVisibility(View.GONE);
        toText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressLabel.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    protected void finishProgress(final boolean success) {
        inProgress = false;

        // Only on success are the inputs shown again through validateInput; on failure the
        // progress views stay as they are until a subclass changes them.
        if (success) {
            validateInput();
        }
    }

    /**
     * @return true, iff the initial interval has been set
     */
    protected boolean isInitialIntervalSet() {
        return hasInitialInterval;
    }

    protected boolean isInProgress() {
        return inProgress;
    }

    /**
     * @return the start date of the interval
     */
    protected org.joda.time.DateTime getFromDate() {
        return fromDate;
    }

    /**
     * @return the end date of the interval
     */
    protected org.joda.time.DateTime getToDate() {
        return toDate;
    }

    /**
     * @return the maximum number of progress steps
     */
    protected int getMaxProgress() {
        return 100;
    }

    /**
     * @return the label for the progress label when it is shown
     */
    protected String getProgressText() {
        // The default is null, so the progress label is left without text unless a subclass
        // overrides this.
        return null;
    }
}
