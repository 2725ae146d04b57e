package app.settings;

import androidx.appcompat.app.h_2;

import org.joda.time.base.BaseDateTime;

import daterange.DateRangeFragment;
import bratevel.FragmentHost;

/**
 * Date-range picker whose confirmation opens a second dialog before the selected range is deleted.
 */
public class DeleteDataConfirmFragment extends DateRangeFragment {

    public FragmentHost dialogHost = null;

    @Override
    public final void onConfirm() {
        FragmentHost dialogHost = this.dialogHost;
        // Does nothing without a host; the host's target must be a RootPreferenceFragment.
        if (dialogHost != null) {
            BaseDateTime start = startDate;
            BaseDateTime end = endDate;
            RootPreferenceFragment fragment = (RootPreferenceFragment) dialogHost.target;
            // The range is converted to epoch milliseconds before the dialog is shown, so the
            // listener keeps fixed values.
            long startMillis = start.G();
            long endMillis = end.G();
            // ask for confirmation before deleting the selected range
            if (fragment.getActivity() != null) {
                h_2.a_2 builder = new h_2.a_2(fragment.getActivity());
                builder.i(2131886986);
                builder.b(2131886416);
                builder.a.n = true;
                builder.f(fragment.getString(android.R.string.ok), new ConfirmDeleteListener(fragment, startMillis, endMillis));
                builder.d(fragment.getString(android.R.string.cancel), new DialogDismissListener(1));
                builder.a().show();
            }
        }
    }

    @Override
    public final String getDialogTitle() {
        return getString(2131886986);
    }

    @Override
    public final String getConfirmText() {
        // Uses the default locale for upper-casing.
        return getString(2131886167).toUpperCase();
    }
}
