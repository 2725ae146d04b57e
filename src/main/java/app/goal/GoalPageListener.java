package app.goal;

import units.UnitSystem;

/**
 * Called by the host on the page shown: the next button, a blocked swipe, or a custom goal value
 * (the names are older than these meanings).
 */
public interface GoalPageListener {
    /** The user swiped on while this page blocks moving on (its step is not checked yet). */
    void onPageHidden();
    /** The custom goal screen returned a value (ml, or fl oz for US) while this page is shown. */
    void onValueChanged(int millis, UnitSystem unit);
    /** The next button was pressed on this page. */
    void onPageShown();
}
