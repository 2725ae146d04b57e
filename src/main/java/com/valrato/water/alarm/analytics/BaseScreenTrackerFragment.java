/*
 * Fragment base that reports a screen view through ScreenTracker each time the fragment starts,
 * using the name the subclass returns from getScreenName.
 */
package com.valrato.water.alarm.analytics;

import androidx.fragment.app.Fragment;

public abstract class BaseScreenTrackerFragment extends Fragment
{

//////////////////////////////////////////////////////////////////////////////////////////////////
// Fragment lifecycle

    @Override
    public void onStart()
    {
        // Reported on every start, including when the fragment becomes visible again.
        ScreenTracker.trackScreen(getActivity(), getScreenName());
        super.onStart();
    }


//////////////////////////////////////////////////////////////////////////////////////////////////
// Abstract methods

    public abstract String getScreenName();
}
