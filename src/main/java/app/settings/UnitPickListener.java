package app.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;

import analytics.Analytics;
import data.Database;
import units.UnitSystem;

/**
 * The unit system dialog of the main settings: row 0 is metric, row 1 US. Another system than the
 * current one is stored in the profile (prf/prof/unit); the settings redraw when the profile's
 * change comes back. The dialog closes either way.
 */
public final class UnitPickListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;
    public final UnitSystem current;

    public UnitPickListener(SettingsFragment fragment, UnitSystem current) {
        this.fragment = fragment;
        this.current = current;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any row other than 1 counts as metric, so which = 0 or an unexpected index gives METRIC.
        UnitSystem picked = which == 1 ? UnitSystem.US : UnitSystem.METRIC;
        // Picking the current system writes nothing and logs no event.
        if (picked != current) {
            // The system's id is stored, not its name.
            Database.profileRef().child(UserProfile.UNIT_TYPE_ID_KEY).setValue(picked.id);
            Bundle params = new Bundle();
            params.putString("unit", Analytics.unitName(picked.id));
            Analytics.getInstance(fragment.getActivity()).logEvent("unit_system_changed", params);
            // The host may be gone; the profile write and the event happen anyway.
            if (fragment.host != null) {
                fragment.host.notifyDataChanged();
            }
        }
        // Closes in both branches.
        dialog.dismiss();
    }
}
