package app.dashboard;

import pages.BaseFragment;

public final class FriendsPageFragment extends BaseFragment
{
    /**
     * A public no-argument constructor, which the system needs to recreate the fragment.
     */
    public FriendsPageFragment()
    {
    }
}
