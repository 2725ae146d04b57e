package util;

/**
 * Null-safe equality: two nulls are equal, a null and a value are not, and two values are
 * compared with equals. The names are the ones the callers use.
 */
public final class Equality {

    private Equality() {
    }

    public static boolean areEqual(Object a, Object b) {
        // The left value's equals decides, so Integer 1 and Long 1 are not equal.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean matches(Object a, Object b) {
        return areEqual(a, b);
    }
}
