// Stand-in for DivKit's JSON writer (renamed json.JsonWriter; DivKit is not served): writes values as org.json text.
package json;

import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;

/** Writes a value (map, list, string, number...) as JSON text to a writer. */
public class JsonWriter {
    public final Writer writer;

    public JsonWriter(Writer writer, String indent, String separator, String colon, boolean escaping) {
        this.writer = writer;
    }

    public void write(Object value) throws IOException {
        writer.write(String.valueOf(JSONObject.wrap(value)));
    }

    /** Ends the document. */
    public void finish() throws IOException {
    }
}
