package prefs;

/**
 * A preference that holds a live subscription (a database listener) and must let go of it when
 * its settings screen is destroyed.
 */
public interface DestroyablePreference {

    /** Removes the preference's listeners. */
    void destroy();
}
