// Stand-in for Health Connect client's shaded protobuf ByteString (obfuscated name; Health Connect client is not served).
package androidx.health.platform.client.proto;

import java.util.Arrays;

/** An immutable sequence of bytes. */
public class h_2 {

    private final byte[] bytes;

    public h_2(byte[] bytes) {
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    /** Number of bytes. */
    public int size() {
        return bytes.length;
    }

    /** The byte at index {@code i} (byteAt). */
    public byte b(int i) {
        return bytes[i];
    }
}
