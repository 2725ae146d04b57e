// Stand-in for DivKit's ExpressionSubscriber (obfuscated name; DivKit is not served).
package g8;

/** A view that observes div expressions. */
public interface e_2 {
}
