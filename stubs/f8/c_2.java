// Stand-in for DivKit's KLog (obfuscated name; DivKit is not served).
package f8;

/** DivKit's internal log; nothing is logged here. */
public final class c_2 {

    private c_2() {
    }

    /** Whether messages of this severity are logged. */
    public static boolean a(z8.a_2 severity) {
        return false;
    }
}
