package app.dashboard;

import pages.BaseFragment;

public final class StatsPageFragment extends BaseFragment
{
    /**
     * A public no-argument constructor, which the system needs to recreate the fragment.
     */
    public StatsPageFragment()
    {
    }
}
