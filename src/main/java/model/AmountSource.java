package model;

/**
 * Where a target amount comes from: computed from the user's inputs, or entered by the user
 * (a static amount). Analytics reports it by its lower-case name.
 */
public enum AmountSource {
    /**
     * Renaming a constant changes what analytics reports.
     */
    Calculated,
    Custom
}
