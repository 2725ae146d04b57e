// Stand-in for Firebase Crashlytics' JSON report reading (CrashlyticsReportJsonTransform, renamed json.JsonParsers; Crashlytics is not served): the reader type for one object.
package json;

import android.util.JsonReader;

import java.io.IOException;

public final class JsonParsers {

    private JsonParsers() {
    }

    /** Reads one object from the reader. */
    public interface ObjectReader {
        Object readFile(JsonReader reader) throws IOException;
    }
}
