// Stand-in for a Vungle ads SDK utility (obfuscated internal.util.e_2, reading serialized objects; the SDK is not served).
package com.vungle.ads.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public final class e_2 {

    private e_2() {
    }

    /** Makes the stream that serialized objects are read from. */
    public interface a_2 {
        ObjectInputStream provideObjectInputStream(InputStream stream) throws IOException;
    }

    /** A plain object stream over the input. */
    public static ObjectInputStream a(InputStream stream) throws IOException {
        return new ObjectInputStream(stream);
    }
}
