package daterange;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valrato.water.alarm.R;

import org.joda.time.DateTime;

import app.handlers.AppState;
import dates.DateLabels;
import dates.DatePickers;
import units.UnitSystem;

/**
 * Dialog for choosing a range of days, from a preset in the spinner (last 7 or 30 days, this or
 * last month, this year) or as a custom from/to range, then confirming it; subclasses do the work
 * in {@link #onConfirm()} (by default {@link #retryLoad()}) and may show its progress
 * ({@link #advanceProgress()}) and an error ({@link #showError(String)}) in the same dialog. The
 * chosen range is in {@link #startDate} and {@link #endDate}, both at the start of their day. A
 * dialog with a message (an export) also shows the file format and the unit system it writes.
 * The current version of the old ui.components.IntervalPicker (a framework DialogFragment).
 */
public class DateRangeFragment extends DialogFragment {

    /** First day of the chosen range. */
    public DateTime startDate;
    /** Last day of the chosen range. */
    public DateTime endDate;
    /** The work is running: the confirm button does nothing. Cleared when the dialog stops. */
    public boolean loading = false;
    /** Steps of the work done, shown on {@link #progressBar}. */
    public int progress = 0;
    /**
     * The work has been asked for (confirm button): a dialog stopped while working starts it again
     * on its next start.
     */
    public boolean viewCreated = false;

    /** The message, the period label and the spinner. */
    public View headerView;
    /** The custom range's from and to rows. */
    public View rangeView;
    /** The file format row. */
    public View formatView;
    /** The unit system row. */
    public View unitView;
    public View exportButton;
    public View cancelButton;
    public ProgressBar progressBar;
    public TextView progressLabel;
    public TextView errorView;

    private Spinner intervalSpinner;
    private TextView fromText;
    private TextView toText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_date_range, null);
        headerView = contentView.findViewById(R.id.date_range_header);
        rangeView = contentView.findViewById(R.id.date_range_range);
        formatView = contentView.findViewById(R.id.date_range_format);
        unitView = contentView.findViewById(R.id.date_range_unit);
        exportButton = contentView.findViewById(R.id.date_range_confirm);
        cancelButton = contentView.findViewById(R.id.date_range_cancel);
        progressBar = contentView.findViewById(R.id.progress);
        progressLabel = contentView.findViewById(R.id.progress_label);
        errorView = contentView.findViewById(R.id.error);
        intervalSpinner = contentView.findViewById(R.id.interval_spinner);
        fromText = contentView.findViewById(R.id.from_picker);
        toText = contentView.findViewById(R.id.to_picker);

        String message = getMessage();
        TextView messageView = contentView.findViewById(R.id.date_range_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Until the app state is ready, the default unit system is shown.
        UnitSystem unitSystem = AppState.isReady() ? AppState.getInstance().getUnitSystem() : UnitSystem.DEFAULT;
        // Index 1 of the options names the US system, and index 0 names any other.
        String[] unitNames = getResources().getStringArray(R.array.unit_system_options);
        ((TextView) unitView).setText(getString(R.string.label_unit_system) + ": "
                + unitNames[unitSystem == UnitSystem.US ? 1 : 0]);
        ((TextView) exportButton).setText(getConfirmText());

        // A range given as arguments opens as a custom range; otherwise the last 30 days.
        Bundle args = getArguments();
        // Both keys must be present; with only one, the default range is used.
        boolean hasInitialRange = args != null && args.containsKey("interval.from") && args.containsKey("interval.to");
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // 30 - 1 days back plus today makes 30 days: on 31 January the range is 2 to 31 January.
        startDate = hasInitialRange ? new DateTime(args.getLong("interval.from")).withTimeAtStartOfDay() : today.minusDays(30 - 1);
        endDate = hasInitialRange ? new DateTime(args.getLong("interval.to")).withTimeAtStartOfDay() : today;

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireActivity(),
                R.array.intervalPickerIntervals, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(adapter);
        // Position 0 is the custom range and 2 the last 30 days, matching the dates just set. If
        // the spinner reports this selection once laid out, applyPreset sets the same range again.
        intervalSpinner.setSelection(hasInitialRange ? 0 : 2);
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyPreset(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fromText.setOnClickListener(v -> pickDate(true));
        toText.setOnClickListener(v -> pickDate(false));
        exportButton.setOnClickListener(v -> {
            // Clicks while the work runs, or with the start after the end, are refused;
            // validateRange shows the error.
            if (!loading && validateRange()) {
                onConfirm();
            }
        });
        cancelButton.setOnClickListener(v -> onCancelClicked());
        // Texts and visibility are set before the dialog shows; later they change through
        // applyPreset, pickDate and showError.
        updateRangeTexts();
        showInputs();

        return new AlertDialog.Builder(requireActivity())
                .setTitle(getTitle())
                .setView(contentView)
                .create();
    }

    @Override
    public void onStop() {
        // A stopped dialog does not keep the confirm button blocked when it comes back.
        loading = false;
        super.onStop();
    }

    /** The dialog's title; by default {@link #getDialogTitle()}. */
    public String getTitle() {
        return getDialogTitle();
    }

    /** The dialog's title. */
    public String getDialogTitle() {
        return getString(R.string.diary_action_pick_date);
    }

    /** A text shown above the range, or null for none; a dialog with one shows format and unit. */
    public String getMessage() {
        return null;
    }

    /** The confirm button's text. */
    public String getConfirmText() {
        return getString(R.string.dialog_button_ok);
    }

    /** The confirm button was clicked with a valid range: the work is asked for and started. */
    public void onConfirm() {
        viewCreated = true;
        retryLoad();
    }

    /** Starts (or starts again) the work on the chosen range; does nothing here. */
    public void retryLoad() {
    }

    /** The cancel button: closes the dialog. */
    public void onCancelClicked() {
        dismiss();
    }

    /** One more step of the work is done. */
    public void advanceProgress() {
        // Results can arrive after the dialog has gone.
        if (!isAdded() || progressBar == null) {
            return;
        }
        progress++;
        progressBar.setProgress(progress);
    }

    /** Shows the inputs again with an error; the work counts as ended. */
    public void showError(String message) {
        // Cleared even when the view is gone, so a later confirm is accepted.
        loading = false;
        if (errorView == null) {
            return;
        }
        // showInputs hides the error view, so the text is set and shown after it.
        showInputs();
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /** The input state: period, range (custom only), format and unit (with a message), buttons. */
    private void showInputs() {
        // Only position 0 shows the from and to rows; presets hide them but keep their dates.
        boolean custom = intervalSpinner.getSelectedItemPosition() == 0;
        // A null or empty message hides the format and unit rows.
        boolean fileOptions = !TextUtils.isEmpty(getMessage());
        headerView.setVisibility(View.VISIBLE);
        rangeView.setVisibility(custom ? View.VISIBLE : View.GONE);
        formatView.setVisibility(fileOptions ? View.VISIBLE : View.GONE);
        unitView.setVisibility(fileOptions ? View.VISIBLE : View.GONE);
        exportButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressLabel.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Sets the range for a spinner position: 0 keeps the custom range, 1 the last 7 days, 2 the
     * last 30 days, 3 this month, 4 last month, 5 this year (each up to today).
     */
    private void applyPreset(int position) {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        switch (position) {
            case 1:
                // 7 - 1 days back plus today gives 7 days: on 15 March, 9 to 15 March.
                startDate = today.minusDays(7 - 1);
                endDate = today;
                break;
            case 2:
                startDate = today.minusDays(30 - 1);
                endDate = today;
                break;
            case 3:
                startDate = today.withDayOfMonth(1);
                endDate = today;
                break;
            case 4:
                // Last month in full: on 15 March this gives 1 February to the last day of
                // February, the day before this month's 1st.
                startDate = today.minusMonths(1).withDayOfMonth(1);
                endDate = today.withDayOfMonth(1).minusDays(1);
                break;
            case 5:
                startDate = today.withDayOfYear(1);
                endDate = today;
                break;
            // Position 0 (custom) and any other position leave the dates unchanged.
            default:
                break;
        }
        updateRangeTexts();
        // While work runs, the check is skipped, because its showInputs would hide the progress
        // views.
        if (!loading) {
            validateRange();
        }
    }

    private void pickDate(final boolean from) {
        DateTime day = from ? startDate : endDate;
        // The picker counts months from 0.
        DatePickers.create(requireActivity(), day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth(),
                (picker, year, month, dayOfMonth) -> {
                    // Back to Joda's months counted from 1, at midnight of the picked day.
                    DateTime picked = new DateTime(year, month + 1, dayOfMonth, 0, 0);
                    if (from) {
                        startDate = picked;
                    } else {
                        endDate = picked;
                    }
                    updateRangeTexts();
                    // A picked date may put the start after the end; the error shows at once, and
                    // confirm is refused until the range is valid again.
                    validateRange();
                }).show();
    }

    private void updateRangeTexts() {
        fromText.setText(DateLabels.formatDate(requireActivity(), startDate.getMillis(), false));
        toText.setText(DateLabels.formatDate(requireActivity(), endDate.getMillis(), false));
    }

    /** A range whose start lies after its end shows an error and is not accepted. */
    private boolean validateRange() {
        // An equal start and end is a valid one-day range.
        if (startDate.isAfter(endDate)) {
            showError(getString(R.string.statistic_export_error_period_from_greater_than_to));
            return false;
        }
        showInputs();
        return true;
    }
}
