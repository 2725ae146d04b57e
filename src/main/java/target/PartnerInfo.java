package target;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.PrefHost;

/**
 * Cancel button of the weather chooser (kind 0), set as a view listener so it replaces the
 * button's own: the dialog's target hears a cancellation (code 0), or without a target a PrefHost
 * activity does, and the dialog closes.
 */
public final class PartnerInfo implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public PartnerInfo(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The owner must be a WeatherChooserDialog; kind is not read.
        WeatherChooserDialog dialog = (WeatherChooserDialog) owner;
        Fragment targetFragment = dialog.getTargetFragment();
        if (targetFragment != null) {
            // Code 0 is Activity.RESULT_CANCELED. The empty Intent has no temperature extra, so
            // readResult gives null for it.
            targetFragment.onActivityResult(dialog.getTargetRequestCode(), 0, new Intent());
            dialog.setTargetFragment(null, 0);
        } else {
            FragmentActivity activity = dialog.getActivity();
            // Any other activity hears nothing; the dialog still closes.
            if (activity instanceof PrefHost) {
                ((PrefHost) activity).onFragmentResult(0, null);
            }
        }
        dialog.dismiss();
    }
}
