// Stand-in for the Health Connect client's proto value helpers (renamed conversion.ProtoValues; the client is not served).
package conversion;

public final class ProtoValues {

    private ProtoValues() {
    }

    /** The value kept for an amount: the amount itself. */
    public static Object fromAmount(double amount) {
        return amount;
    }
}
