/*
 * Shows a single-choice list of activity levels, built from two parallel arrays, with the level
 * from the arguments pre-checked, and reports the choice to the target fragment. onCreate reads
 * the arguments and onCreateDialog builds the list. Both the row taps and the cancel button only
 * set result and dismiss. onDismiss then turns result into the reply, so picking, cancelling and
 * backing out all answer through the same place.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valrato.water.alarm.R;

import app.lifestyle.LifestyleCategory;
import units.UnitSystem;

/**
 * Asks for the activity level (lifestyle) of a day. Arguments "lifestyle_chooser_day",
 * "lifestyle_chooser_lifestyle" (the current category id), "lifestyle_chooser_base_amount",
 * "lifestyle_chooser_is_static" and "lifestyle_chooser_unit"; picking a level answers the target
 * fragment with RESULT_OK and the category id under "extra_key_daily_target_setup_lifestyle",
 * cancelling with RESULT_CANCELED.
 */
public class LifestyleChooserDialog extends BaseDialogFragment {

    public static final String TAG = "LifestyleChooserDialog";
    public static final String EXTRA_LIFESTYLE = "extra_key_daily_target_setup_lifestyle";

    /** The levels in list order, with their labels. */
    public static final LifestyleCategory[] CATEGORIES = {
            LifestyleCategory.INACTIVE, LifestyleCategory.NORMAL, LifestyleCategory.ACTIVE,
            LifestyleCategory.VERY_ACTIVE};
    /**
     * Index i of this array labels CATEGORIES[i]; the list is built by walking this array's
     * length, so both arrays must keep the same length and order.
     */
    public static final int[] LABELS = {
            R.string.n2131886372, R.string.n2131886373, R.string.n2131886371, R.string.n2131886374};

    public long day;
    public LifestyleCategory lifestyle = LifestyleCategory.DEFAULT;
    public long baseAmount;
    public boolean isStatic;
    public UnitSystem unit = UnitSystem.DEFAULT;
    /** The level picked, or null. */
    public LifestyleCategory result = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to an empty bundle, so every field takes its default below.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        day = args.getLong("lifestyle_chooser_day", -5364666000000L);
        lifestyle = LifestyleCategory.getById(args.getInt("lifestyle_chooser_lifestyle", LifestyleCategory.DEFAULT.id));
        baseAmount = args.getLong("lifestyle_chooser_base_amount", -1L);
        isStatic = args.getBoolean("lifestyle_chooser_is_static", false);
        unit = UnitSystem.getById(args.getInt("lifestyle_chooser_unit", UnitSystem.DEFAULT.id));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[LABELS.length];
        // Stays -1 when lifestyle equals none of CATEGORIES, which the single-choice list shows as
        // no item checked.
        int checked = -1;
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getString(LABELS[i]);
            if (CATEGORIES[i] == lifestyle) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.lifestyle_chooser_title)
                .setCancelable(true)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, the same index as in CATEGORIES;
                        // dismissing here makes onDismiss send it at once, with no confirm button.
                        result = CATEGORIES[which];
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null makes onDismiss answer RESULT_CANCELED; a back press or an outside
                        // tap also leaves result null and gets the same reply.
                        result = null;
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without an attached activity the target is told nothing.
        if (getActivity() != null) {
            Fragment target = getTargetFragment();
            if (target != null) {
                if (result != null) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_LIFESTYLE, result.id);
                    // -1 is RESULT_OK and the 0 below is RESULT_CANCELED, the Activity result
                    // codes the target's onActivityResult expects.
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
