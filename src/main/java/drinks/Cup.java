/*
 * Holds a fixed integer cup id, which CupSize extends with dimensions and volume limits.
 */
package drinks;

public class Cup {
    public final int id;

    public Cup(int cupId) {
        id = cupId;
    }
}
