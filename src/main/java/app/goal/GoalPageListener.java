package app.goal;

import units.UnitSystem;

/**
 * Called by the host as a page becomes visible or hidden, or a value changes.
 */
public interface GoalPageListener {
    void onPageHidden();
    void onValueChanged(int millis, UnitSystem unit);
    void onPageShown();
}
