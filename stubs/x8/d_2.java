// Stand-in for DivKit's ExpressionResolver (obfuscated name; DivKit is not served).
package x8;

/** Resolves the expressions of div properties. */
public interface d_2 {
}
