// Stand-in for DivKit's JSON writer settings (renamed json.JsonConfig; DivKit is not served).
package json;

/** How JSON is written: indent, separator between entries, colon, and escaping. */
public class JsonConfig {
    public String indent = "";
    public String separator = ",";
    public String colon = ":";
    public boolean escaping = true;
}
