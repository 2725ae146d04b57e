package app.util2;

import app.factory.DeviceTypeProvider;

import java.util.Objects;

/**
 * A tuple of two objects.
 */
public final class Pair<F, S> {
    public final F first;
  public final S second;

  /** Constructor for a Pair. */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

  /**
   * Checks the two objects for equality by delegating to their respective {@link
   * Object#equals(Object)} methods.
   *
   * @param o the {@link Pair} to which this one is to be checked for equality
   * @return true if the underlying objects of the Pair are both considered equal
   */
  @Override
  public boolean equals(Object o) {
    // instanceof is false for null, so equals(null) returns false. Type arguments are not
    // compared, so pairs with different generic types can still be equal.
    if (!(o instanceof Pair)) {
      return false;
    }
    Pair<?, ?> p = (Pair<?, ?>) o;
    return Objects.equals(p.first, first) && Objects.equals(p.second, second);
  }

  /**
   * Compute a hash code using the hash codes of the underlying objects
   *
   * @return a hashcode of the Pair
   */
  @Override
  public int hashCode() {
    // XOR makes (a, b) and (b, a) hash alike, and a pair of two equal members hashes to 0.
    return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
  }

  /**
   * Returns the pair as {@code Pair{first second}}.
   */
  @Override
  public String toString() {
    return DeviceTypeProvider.appendObjectAndSuffix(new StringBuilder("Pair{").append(first).append(" "), "}", second);
  }
}
