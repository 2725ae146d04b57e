/*
 * Dialog that asks for a whole number in the user's unit system, prefilled from a stored volume,
 * and reports the converted value back. newInstance packs the arguments, onCreate reads them with
 * the current unit system, onCreateDialog builds the input view, and onStart then takes over the
 * positive button. confirmValue either stores result and dismisses, or shows an error and keeps
 * the dialog open. onDismiss reports result to the target fragment or the host activity, with a
 * null result meaning cancelled.
 */
package target;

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

import app.handlers.AppState;
import app.support.ViewHelper;
import com.valrato.water.alarm.R;
import common.DismissClickListener;
import dialogs.BaseDialogFragment;
import units.AmountConverter;
import units.UnitSystem;

public class NumberPickerDialog extends BaseDialogFragment {
    public boolean canBeZero;
    public String description;
    public EditText volumeInput;
    public UnitSystem unit = UnitSystem.DEFAULT;
    /**
     * Stays null until a valid entry is confirmed; onDismiss treats null as a cancel.
     */
    public Long result = null;
    public int requestCode;
    public TextView statusLabel;
    public String title;
    public long volume;

    public interface WeightChooserListener {
        void onWeightChosen(int requestCode, long volume);

        void onWeightCancelled();
    }

    /**
     * Empty input counts as 0, and a value is accepted when it is positive or canBeZero is set. In
     * US units it goes through PoundsConversion.toMl; otherwise it is multiplied by 1,000,000, so
     * 70 becomes 70,000,000. A rejected value clears result, shows the error text and selects the
     * input for retyping.
     */
    public final void confirmValue() {
        int enteredValue = 0;
        String enteredString = this.volumeInput.getText().toString().trim();
        if (!enteredString.isEmpty()) {
            enteredValue = Integer.parseInt(enteredString);
        }
        if (this.canBeZero || enteredValue > 0) {
            ViewHelper.hideKeyboard(this.volumeInput);
            this.statusLabel.setText(this.description);
            this.statusLabel.setTextColor(-1275068417);
            if (this.unit == UnitSystem.US) {
                this.result = AmountConverter.PoundsConversion.toMl(enteredValue);
            } else {
                this.result = enteredValue * 1000000L;
            }
            dismissAllowingStateLoss();
            return;
        }
        this.result = null;
        String msg = getString(R.string.weight_error_positive_number);
        this.statusLabel.setText(msg);
        this.statusLabel.setTextColor(-65536);
        this.volumeInput.setText(String.valueOf(enteredValue));
        this.volumeInput.selectAll();
        this.volumeInput.requestFocus();
        // Posted to the input rather than run directly, so the keyboard request runs on a later
        // pass of the view's queue, after the focus request.
        this.volumeInput.post(new TaskRunner(this, 0));
    }

    /**
     * canBeZero is always false for dialogs built here, so an entry of zero is rejected.
     */
    public static NumberPickerDialog newInstance(long initialVolume, String title2, String description2, int activityRequestCode) {
        NumberPickerDialog fragment2 = new NumberPickerDialog();
        Bundle args = new Bundle();
        args.putLong("weight_chooser_volume", initialVolume);
        args.putString("weight_chooser_title", title2);
        args.putString("weight_chooser_desc", description2);
        args.putBoolean("weight_chooser_can_be_zero", false);
        args.putInt("weight_chooser_activity_request_code", activityRequestCode);
        fragment2.setArguments(args);
        return fragment2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ViewHelper.hideKeyboard(this.volumeInput);
        // Clearing result makes the dismiss that follows a cancel report a cancellation.
        this.result = null;
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.volume = requireArguments().getLong("weight_chooser_volume", 0);
        this.title = requireArguments().getString("weight_chooser_title");
        this.description = requireArguments().getString("weight_chooser_desc");
        this.canBeZero = requireArguments().getBoolean("weight_chooser_can_be_zero");
        this.requestCode = requireArguments().getInt("weight_chooser_activity_request_code");
        // The unit system is read once here; the prefill, unit label, hint and length limit built
        // later all depend on it.
        this.unit = AppState.current().session.unitSystem();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedState) {
        String unitText;
        View root = requireActivity().getLayoutInflater().inflate(R.layout.number_picker_dialog_layout, null);
        TextView textView = (TextView) root.findViewById(R.id.volume_unit_text);
        this.volumeInput = (EditText) root.findViewById(R.id.volume_input);
        this.statusLabel = (TextView) root.findViewById(R.id.status);
        if (this.unit == UnitSystem.US) {
            // The prefill converts the stored volume with OuncesConversion for US units and
            // PoundsConversion otherwise.
            this.volumeInput.setText(String.valueOf(AmountConverter.OuncesConversion.fromMl(this.volume)));
        } else {
            this.volumeInput.setText(String.valueOf(AmountConverter.PoundsConversion.fromMl(this.volume)));
        }
        this.statusLabel.setText(this.description);
        if (this.unit == UnitSystem.US) {
            unitText = "fl. oz";
        } else {
            unitText = AmountConverter.units[1];
        }
        textView.setText(unitText);
        this.volumeInput.setHint(String.format(getResources().getString(R.string.volume_input_placeholder), unitText));
        // Limits input to 3 characters for US units and 4 otherwise, so the largest value that can
        // be typed is 999 or 9999.
        this.volumeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.unit == UnitSystem.US ? 3 : 4)});
        this.volumeInput.setOnEditorActionListener(new VolumeEditorActionListener(this));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());
        dialogBuilder.setTitle(this.title);
        dialogBuilder.setView(root);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(R.string.dialog_perform_action, new DismissClickListener(1));
        dialogBuilder.setNegativeButton(R.string.dialog_cancel, new VolumeCancelListener(this));
        Dialog dialog = dialogBuilder.create();
        this.volumeInput.requestFocus();
        if (dialog.getWindow() != null) {
            // Mode 4 asks the window to show the soft keyboard when it opens, matching the focus
            // given to the input above.
            dialog.getWindow().setSoftInputMode(4);
        }
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // When the fragment is detached from its activity nothing is reported, and super.onDismiss
        // is not called either.
        if (getActivity() != null) {
            Fragment targetFragment = getTargetFragment();
            // A target fragment, if set, receives RESULT_CANCELED (0), or RESULT_OK (-1) with the
            // value under the daily-target extra, and is then cleared. Without a target, the host
            // activity is cast to WeightChooserListener, so it must implement that interface.
            if (this.result == null) {
                if (targetFragment != null) {
                    targetFragment.onActivityResult(getTargetRequestCode(), 0, new Intent());
                    setTargetFragment(null, 0);
                } else {
                    ((WeightChooserListener) getActivity()).onWeightCancelled();
                }
            } else if (targetFragment != null) {
                Intent result2 = new Intent();
                result2.putExtra("extra_key_daily_target_setup_static_ml", this.result);
                targetFragment.onActivityResult(getTargetRequestCode(), -1, result2);
                setTargetFragment(null, 0);
            } else {
                ((WeightChooserListener) getActivity()).onWeightChosen(this.requestCode, this.result.longValue());
            }
            super.onDismiss(dialog);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Setting a click listener on the button view replaces the dialog's own button
            // handling, which dismisses the dialog after any press. The dialog now closes only if
            // the new listener dismisses it. getButton returns the button only once the dialog has
            // been shown, which super.onStart does.
            dialog.getButton(-1).setOnClickListener(new VolumeConfirmListener(this, 0));
        }
    }
}
