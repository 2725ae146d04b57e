// Stand-in for the protobuf-lite CodedOutputStream shaded into the Health Connect client (androidx.health.platform.client.proto; the client is not served): varint sizes.
package androidx.health.platform.client.proto;

public abstract class CodedOutputStream {

    /** The bytes a value takes as an unsigned varint (computeUInt32SizeNoTag): 1 to 5. */
    public static int J0(int value) {
        if ((value & (~0 << 7)) == 0) {
            return 1;
        }
        if ((value & (~0 << 14)) == 0) {
            return 2;
        }
        if ((value & (~0 << 21)) == 0) {
            return 3;
        }
        if ((value & (~0 << 28)) == 0) {
            return 4;
        }
        return 5;
    }
}
