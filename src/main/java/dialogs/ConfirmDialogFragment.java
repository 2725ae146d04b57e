package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import target.DialogButtonListener;

/**
 * A yes/no question. Yes answers the target fragment with RESULT_OK under its request code (or,
 * without a target fragment, under {@link #requestId}); no only closes the dialog.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {

    /** The request code a confirmation without a target fragment is answered under. */
    public static int requestId = 0;

    public static final String ARG_TITLE = "confirm_dialog_title";
    public static final String ARG_MESSAGE = "confirm_dialog_message";

    public static ConfirmDialogFragment newInstance(String title, String message) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments give a dialog with no title and no message.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 2))
                .create();
    }

    /** Yes: RESULT_OK to the target fragment, or to the parent fragment under requestId. */
    public void onConfirmed() {
        Fragment target = getTargetFragment();
        // -1 is RESULT_OK. A target fragment takes precedence over the parent fragment; with
        // neither, yes sends no answer and only closes the dialog.
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), -1, new Intent());
        } else if (getParentFragment() != null) {
            // requestId is static, so every confirmation without a target shares the value that
            // was set last.
            getParentFragment().onActivityResult(requestId, -1, new Intent());
        }
        // Dismissed only after the answer is sent, so the receiver runs while the dialog still
        // shows.
        dismiss();
    }
}
