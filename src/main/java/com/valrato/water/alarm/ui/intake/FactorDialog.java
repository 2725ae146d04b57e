package com.valrato.water.alarm.ui.intake;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valrato.water.alarm.R;

import app.handlers.AppSession;
import app.handlers.AppState;
import hydration.HydrationCalculator;
import units.AmountFormatter;
import units.UnitSystem;

/**
 * Picks a cup's hydration factor, the share in percent (0 to 200, in steps of 5) of its amount
 * that counts towards the day's total: water 100, for example. It shows what the cup's amount
 * counts with the chosen factor. The host activity implements {@link Callback}.
 */
public class FactorDialog extends DialogFragment {

    public static final String ARG_FACTOR = "intake.factor.factor";
    public static final String ARG_AMOUNT = "intake.factor.amount";
    public static final String ARG_CUP_ID = "intake.factor.cupid";
    public static final String STATE_FACTOR = "intake.factor.selected";

    /** Largest factor, in percent. */
    public static final int MAX_FACTOR = 200;
    /** Step of the slider, in percent. */
    public static final int STEP = 5;

    /** What the host hears from the dialog. */
    public interface Callback {
        /** The dialog was closed, with or without a choice. */
        void onFactorDialogDismissed();

        /** OK was pressed: the factor chosen, the one the dialog opened with, and the cup's id. */
        void onHydrationFactorSelected(int newFactor, int initialFactor, String cupId);
    }

    public int initialFactor;
    public int selectedFactor;
    public long amount;
    public String cupId;
    public TextView valueView;
    public TextView amountView;

    /** A dialog for the cup of that id, opened with its factor and amount (nL). */
    public static FactorDialog newInstance(int factor, long amount, String cupId) {
        FactorDialog dialog = new FactorDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_FACTOR, factor);
        args.putLong(ARG_AMOUNT, amount);
        args.putString(ARG_CUP_ID, cupId);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // With no factor given, the dialog opens at 100.
        initialFactor = args.getInt(ARG_FACTOR, 100);
        amount = args.getLong(ARG_AMOUNT, 0L);
        cupId = args.getString(ARG_CUP_ID);
        // After recreation, the user's pending choice wins over the factor the dialog was opened
        // with.
        selectedFactor = savedInstanceState == null ? initialFactor
                : savedInstanceState.getInt(STATE_FACTOR, initialFactor);

        // No root is given because the AlertDialog attaches the view through setView.
        View content = requireActivity().getLayoutInflater().inflate(R.layout.dialog_factor, null);
        valueView = content.findViewById(R.id.factor_value);
        amountView = content.findViewById(R.id.factor_amount);
        SeekBar seekBar = content.findViewById(R.id.factor_seekbar);
        // The slider counts steps, not percent: 200 / 5 = 40 positions, where position 21 means
        // 105 %.
        seekBar.setMax(MAX_FACTOR / STEP);
        // The value is clamped to 0..200, and the division rounds down to a step. A factor of 103
        // sets position 20, but selectedFactor stays at 103 until the slider is moved.
        seekBar.setProgress(Math.max(0, Math.min(MAX_FACTOR, selectedFactor)) / STEP);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The setProgress call above also fires this listener. Only user moves overwrite
                // selectedFactor.
                if (fromUser) {
                    selectedFactor = progress * STEP;
                    showFactor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        showFactor();

        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.factor_dialog_title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A host that does not implement Callback hears nothing.
                    if (getActivity() instanceof Callback) {
                        ((Callback) getActivity()).onHydrationFactorSelected(selectedFactor, initialFactor, cupId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The factor in percent and the amount the cup then counts. */
    public void showFactor() {
        valueView.setText(selectedFactor + " %");
        AppSession session = AppState.getInstance();
        // Without a session, the amount is shown in the default unit system.
        UnitSystem unitSystem = session == null ? UnitSystem.DEFAULT : session.getUnitSystem();
        amountView.setText(getString(R.string.factor_dialog_counts_as,
                new AmountFormatter(unitSystem).format(HydrationCalculator.applyFactor(selectedFactor, amount))));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_FACTOR, selectedFactor);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // This also runs after OK, following onHydrationFactorSelected, so the host hears about a
        // choice and then the dismissal.
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onFactorDialogDismissed();
        }
    }
}
