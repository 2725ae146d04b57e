// Stand-in for DivKit's DivAction (obfuscated name; DivKit is not served).
package J8;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** An action of a div; {@code b_5} is its isEnabled expression. */
public class C_2 {

    /** Whether the action is enabled. */
    public final Expression<Boolean> b_5;

    public C_2(boolean enabled) {
        this.b_5 = new Expression<>(enabled);
    }

    /** DivKit's Expression, here holding a constant. */
    public static final class Expression<T> {
        private final T value;

        public Expression(T value) {
            this.value = value;
        }

        /** evaluate: the value under the resolver. */
        public T a(x8.d_2 resolver) {
            return value;
        }

        /** observe: calls back when the value changes; a constant never does. */
        public void d(x8.d_2 resolver, Function1<? super T, Unit> callback) {
        }
    }
}
