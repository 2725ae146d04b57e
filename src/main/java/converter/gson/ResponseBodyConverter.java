/*
 * Converts a ResponseBody into an object through the Gson TypeAdapter, reading the body's
 * character stream in strict mode. It rejects bodies with content left over after the value.
 */
package converter.gson;

import api.Converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.Reader;

import json.JsonReader;
import json.JsonToken;

import okhttp3.ResponseBody;

/** Reads a response body into an object with a Gson type adapter and closes the body. */
public final class ResponseBodyConverter<T> implements Converter {

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    @Override
    public final Object convert(Object input) throws IOException {
        ResponseBody value = (ResponseBody) input;
        Reader reader = value.charStream();
        JsonReader jsonReader = new JsonReader(reader);
        // Strict mode makes malformed or nonstandard JSON fail instead of being accepted.
        jsonReader.lenient = false;
        try {
            Object result = adapter.read(jsonReader);

            // Anything after the first value, such as a second object in "{}{}", makes the call
            // fail rather than being ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }

            return result;
        } finally {
            // The body is closed whether reading succeeds or throws.
            value.close();
        }
    }

    public ResponseBodyConverter(Gson gson,
            TypeAdapter<T> adapter) {

        this.gson = gson;
        this.adapter = adapter;
    }
}
