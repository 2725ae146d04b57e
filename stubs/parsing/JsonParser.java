// Stand-in for a Yandex DivKit template parser (renamed parsing.JsonParser; DivKit is not served by the registry): keeps the object as the template.
package parsing;

import org.json.JSONObject;

import json.JsonValue;

public final class JsonParser {

    private JsonParser() {
    }

    public static JsonValue parse(JsonParserRegistry environment, String name, JSONObject json) {
        return new JsonValue(name, json);
    }
}
