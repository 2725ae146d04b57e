// Stand-in for DivKit's ExpressionResolver (com.yandex.div.json.expressions; DivKit is not served). Also named x8.d_2.
package expression;

/** Resolves the expressions of div properties. */
public interface ExpressionResolver {
}
