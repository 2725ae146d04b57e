/*
 * Preference screens get the same tracking: each onStart reports getScreenName() with the host
 * activity through ScreenTracker, before PreferenceFragmentCompat's own start logic runs.
 */
package com.valrato.water.alarm.analytics;

import androidx.preference.PreferenceFragmentCompat;

public abstract class BaseScreenTrackerPreferenceFragment extends PreferenceFragmentCompat
{

//////////////////////////////////////////////////////////////////////////////////////////////////
// Fragment lifecycle

    @Override
    public void onStart()
    {
        ScreenTracker.trackScreen(getActivity(), getScreenName());
        super.onStart();
    }


//////////////////////////////////////////////////////////////////////////////////////////////////
// Abstract methods

    public abstract String getScreenName();
}
