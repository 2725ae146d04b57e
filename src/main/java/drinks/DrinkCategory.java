/*
 * Empty category marker; the type passed to its constructor is not stored.
 */
package drinks;

public final class DrinkCategory {

    public DrinkCategory() {
    }

    public DrinkCategory(int type) {
    }
}
