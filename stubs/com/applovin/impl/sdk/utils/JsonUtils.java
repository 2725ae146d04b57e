// Stand-in for AppLovin SDK's JsonUtils (the SDK is not served): JSON lookups with a default.
package com.applovin.impl.sdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /** The array under key, or the default when the object is null or holds no array there. */
    public static JSONArray getJSONArray(JSONObject object, String key, JSONArray defaultValue) {
        if (object == null) {
            return defaultValue;
        }
        JSONArray array = object.optJSONArray(key);
        return array != null ? array : defaultValue;
    }
}
