// Stand-in for a Health Connect client proto message (obfuscated proto.r_2, a data point with named values; the client is not served).
package androidx.health.platform.client.proto;

import java.util.LinkedHashMap;
import java.util.Map;

public final class r_2 {

    /** Builds the message: its values by name. */
    public static final class a_2 {

        public final Map<String, Object> values = new LinkedHashMap<>();

        /** Puts a value under its name; a later value under the same name replaces it. */
        public a_2 h(Object value, String key) {
            values.put(key, value);
            return this;
        }
    }
}
