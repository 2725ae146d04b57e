// Stand-in for a Yandex DivKit JSON helper (renamed jsoncopy.JsonCopier; DivKit is not served by the registry): a copy of an object for printing.
package jsoncopy;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonCopier {

    private JsonCopier() {
    }

    /** A copy of the object, its nested values cut below the depth; here a full copy. */
    public static JSONObject copy(JSONObject json, int depth) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
