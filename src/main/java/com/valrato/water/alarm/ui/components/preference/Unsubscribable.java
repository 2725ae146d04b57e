package com.valrato.water.alarm.ui.components.preference;

/**
 * A preference that listens to a database node and must stop listening when its settings screen
 * goes away.
 */
public interface Unsubscribable {

    /** Removes the preference's database listener. */
    void unsubscribe();
}
