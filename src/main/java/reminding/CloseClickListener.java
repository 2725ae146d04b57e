package reminding;

import android.view.View;
import android.view.ViewGroup;

import com.valrato.water.alarm.ui.RemindingTimesActivity;

/**
 * Click on a row of the reminding times list: the expanded row collapses, a collapsed row expands
 * (and the expanded one collapses), both animated. A row is not clickable while it animates.
 */
public final class CloseClickListener implements View.OnClickListener {

    public final RemindingTimesActivity activity;

    public CloseClickListener(RemindingTimesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only rows, which are ViewGroups, react, and a finishing activity ignores clicks.
        if (!(v instanceof ViewGroup) || activity.isFinishing()) {
            return;
        }
        ViewGroup group = (ViewGroup) v;
        // The row's tag is its group key; the expanded row's key is the selected one.
        if (group.getTag() != null && group.getTag().equals(activity.selectedKey)) {
            // true animates; the animation calls the same method with false when it ends.
            activity.collapseGroup(group, true);
        } else {
            // An untagged row also lands here and expands.
            activity.expandGroup(group, true);
        }
    }
}
