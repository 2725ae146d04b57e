// Stand-in for a Yandex DivKit JSON template (obfuscated, renamed json.JsonValue; DivKit is not served by the registry): the parsed object and its name.
package json;

import org.json.JSONObject;

public class JsonValue {
    public final String name;
    public final JSONObject json;

    public JsonValue(String name, JSONObject json) {
        this.name = name;
        this.json = json;
    }
}
