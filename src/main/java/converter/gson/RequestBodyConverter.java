/*
 * Serializes a value to JSON with the Gson TypeAdapter into an in-memory buffer, then wraps the
 * resulting bytes as a RequestBody typed as UTF-8 JSON.
 */
package converter.gson;

import api.Converter;

import bytes.Buffer;
import bytes.BufferOutputStream;
import bytes.ByteString;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import json.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class RequestBodyConverter<T> implements Converter {

    public static final MediaType MEDIA_TYPE = MediaType.Companion.a("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {

        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public final Object convert(Object value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(new BufferOutputStream(buffer),
                                                           UTF_8);
        // Going through gson.newJsonWriter applies the Gson instance's writer settings.
        JsonWriter jsonWriter = this.gson.newJsonWriter(writer);
        this.adapter.write(jsonWriter, (T) value);
        // Closing flushes the OutputStreamWriter into the buffer; reading before this could miss
        // bytes.
        jsonWriter.close();
        // Reading size bytes takes the whole buffer.
        ByteString content = buffer.readByteString(buffer.size);
        return RequestBody.create(MEDIA_TYPE, content);
    }
}
