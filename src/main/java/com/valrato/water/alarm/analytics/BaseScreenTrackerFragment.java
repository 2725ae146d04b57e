package com.valrato.water.alarm.analytics;

import com.valrato.water.alarm.ui.BaseFragment;

public abstract class BaseScreenTrackerFragment extends BaseFragment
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
