/*
 * Date-range picker whose confirm step asks again before deleting. It shows an alert whose OK
 * button hands the range to ConfirmDeleteListener and whose cancel button only dismisses.
 */
package app.settings;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.base.BaseDateTime;

import daterange.DateRangeFragment;
import bratevel.FragmentCallback;

public class DeleteDataConfirmFragment extends DateRangeFragment {

    /**
     * Must be set, with a RootPreferenceFragment as its fragment, before confirming. While it is
     * null, onConfirm does nothing.
     */
    public FragmentCallback dialogHost = null;

    @Override
    public final void onConfirm() {
        FragmentCallback dialogHost = this.dialogHost;
        if (dialogHost != null) {
            BaseDateTime start = startDate;
            BaseDateTime end = endDate;
            RootPreferenceFragment fragment = (RootPreferenceFragment) dialogHost.fragment;
            long startMillis = start.getMillis();
            long endMillis = end.getMillis();
            // ask for confirmation before deleting the selected range
            if (fragment.getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(2131886986);
                builder.setMessage(2131886416);
                builder.setCancelable(true);
                builder.setPositiveButton(fragment.getString(android.R.string.ok), new ConfirmDeleteListener(fragment, startMillis, endMillis));
                // Kind 1 of DialogDismissListener only dismisses.
                builder.setNegativeButton(fragment.getString(android.R.string.cancel), new DialogDismissListener(1));
                builder.create().show();
            }
        }
    }

    @Override
    public final String getDialogTitle() {
        return getString(2131886986);
    }

    @Override
    public final String getConfirmText() {
        return getString(2131886167).toUpperCase();
    }
}
