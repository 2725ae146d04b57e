/*
 * Shows a number field for a day's body weight in whole kilograms or, for US units, whole pounds,
 * and sends the result to the target fragment in grams. toDisplayed converts the opening grams to
 * the field's unit, and confirmWeight validates the entry and converts it back. confirmWeight is
 * reached from the positive button, which is rewired in onStart, or from the keyboard's action. A
 * valid entry sets result and dismisses; onDismiss, also reached on cancel, reports whatever
 * result then holds.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valrato.water.alarm.R;

import app.handlers.AppSession;
import app.handlers.AppState;
import app.support.ViewHelper;
import units.UnitSystem;

/**
 * Asks for the body weight of a day, in kg or, for US units, in lb. Arguments
 * "weight_chooser_day" (the day's millis) and "weight_chooser_weight" (grams, 0 for none); the
 * target fragment gets RESULT_OK with the weight in grams under
 * "extra_key_daily_target_setup_weight", or RESULT_CANCELED.
 */
public class WeightChooserDialog extends BaseDialogFragment {

    public static final String TAG = "WeightChooserDialog";
    public static final String EXTRA_WEIGHT = "extra_key_daily_target_setup_weight";

    /** Grams in a pound, as the daily target shows weights. */
    public static final double GRAMS_PER_POUND = 453.6;

    public long day;
    /** The weight the dialog opened with, in grams. */
    public int weight;
    public UnitSystem unit = UnitSystem.DEFAULT;
    public EditText weightInput;
    public TextView statusLabel;
    /** The chosen weight in grams, once confirmed. */
    public Integer result = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        day = args.getLong("weight_chooser_day", -5364666000000L);
        weight = args.getInt("weight_chooser_weight", 0);
        AppSession session = AppState.getInstance();
        // With no session the default unit system is used, which picks the kg label and
        // conversion.
        unit = session != null ? session.unitSystem() : UnitSystem.DEFAULT;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = requireActivity().getLayoutInflater().inflate(R.layout.number_picker_dialog_layout, null);
        weightInput = root.findViewById(R.id.volume_input);
        statusLabel = root.findViewById(R.id.status);
        TextView unitText = root.findViewById(R.id.volume_unit_text);
        unitText.setText(unit == UnitSystem.US ? "lb" : "kg");
        // Three digits cap the entry at 999, so the grams computed in confirmWeight stay far
        // inside int range (999 lb gives about 453,000 g).
        weightInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        // A stored weight of 0 or less opens an empty field; otherwise the converted value is
        // selected so typing replaces it.
        if (weight > 0) {
            weightInput.setText(String.valueOf(toDisplayed(weight)));
            weightInput.selectAll();
        }
        statusLabel.setText(R.string.weight_chooser_title);
        weightInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                confirmWeight();
                return true;
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.weight_chooser_title)
                .setView(root)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_perform_action, null)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        result = null;
                        dialogInterface.dismiss();
                    }
                })
                .create();
        if (dialog.getWindow() != null) {
            // The keyboard shows with the dialog.
            dialog.getWindow().setSoftInputMode(4);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's buttons exist only once super.onStart has shown it, which is why the
        // positive button is rewired here and not in onCreateDialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // A wrong entry keeps the dialog open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmWeight();
                }
            });
        }
    }

    /** Takes a positive whole number, or shows the error and keeps the dialog open. */
    public final void confirmWeight() {
        String text = weightInput.getText().toString().trim();
        int entered = 0;
        try {
            // Empty text or text that does not parse as an int becomes 0, and so fails the check
            // below.
            entered = text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            entered = 0;
        }
        if (entered <= 0) {
            result = null;
            statusLabel.setText(R.string.weight_error_positive_number);
            statusLabel.setTextColor(0xffff0000);
            weightInput.selectAll();
            weightInput.requestFocus();
            return;
        }
        // US entries become grams through GRAMS_PER_POUND and are rounded, so 150 lb gives
        // round(68040.0) = 68040 g; metric entries are multiplied, so 70 kg gives 70000 g.
        result = unit == UnitSystem.US ? (int) Math.round(entered * GRAMS_PER_POUND) : entered * 1000;
        ViewHelper.hideKeyboard(weightInput);
        // Dismissing runs onDismiss, which sends result; the state-loss variant still closes the
        // dialog if the activity has already saved its state.
        dismissAllowingStateLoss();
    }

    /** Grams as the unit system shows a weight: whole kg, or whole lb. */
    public final int toDisplayed(int grams) {
        if (unit == UnitSystem.US) {
            // 68040 g gives round(150.0) = 150 lb; a metric 70499 g gives round(70.499) = 70 kg,
            // so the field shows the nearest whole unit.
            return (int) Math.round(grams / GRAMS_PER_POUND);
        }
        return Math.round(grams / 1000.0f);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or an outside tap discards any value, so the target gets RESULT_CANCELED.
        result = null;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() != null) {
            ViewHelper.hideKeyboard(weightInput);
            Fragment target = getTargetFragment();
            if (target != null) {
                if (result != null) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_WEIGHT, result.intValue());
                    // -1 is RESULT_OK with the grams under EXTRA_WEIGHT; the 0 below is
                    // RESULT_CANCELED.
                    target.onActivityResult(getTargetRequestCode(), -1, data);
                } else {
                    target.onActivityResult(getTargetRequestCode(), 0, new Intent());
                }
                // The target hears once.
                setTargetFragment(null, 0);
            }
        }
        super.onDismiss(dialog);
    }
}
