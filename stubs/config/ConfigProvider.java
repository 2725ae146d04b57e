// Stand-in for a Yandex DivKit template provider (renamed config.ConfigProvider; DivKit is not served by the registry): a template by its id, or null.
package config;

import json.JsonValue;

public interface ConfigProvider {
    JsonValue get(String templateId);
}
