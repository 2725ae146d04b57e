// Stand-in for a Yandex DivKit template parsing environment (renamed parsing.JsonParserRegistry; DivKit is not served by the registry): parses one named template.
package parsing;

import org.json.JSONObject;

import json.JsonValue;

public interface JsonParserRegistry {
    JsonValue parse(String name, JSONObject json);
}
