// Stand-in for a library-internal key-value store named by the merged app.tasks.TaskDispatcher (app.config.ConfigStore; its ad-SDK library is not served): values kept in memory.
package app.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {

    private final Map<String, Object> values = new HashMap<>();

    /** Stores the value under the key, replacing any earlier one. */
    public synchronized ConfigStore put(String key, Boolean value) {
        values.put(key, value);
        return this;
    }
}
