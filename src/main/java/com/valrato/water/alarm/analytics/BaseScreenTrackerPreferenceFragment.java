package com.valrato.water.alarm.analytics;

import android.preference.PreferenceFragment;

public abstract class BaseScreenTrackerPreferenceFragment extends PreferenceFragment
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
