/*
 * An empty BaseFragment subclass with only a no-argument constructor and no behavior of its own.
 */
package app.dashboard;

import com.valrato.water.alarm.ui.BaseFragment;

public final class StatsPageFragment extends BaseFragment
{
    public StatsPageFragment()
    {
    }
}
