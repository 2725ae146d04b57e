package converter.gson;

import api.Converter;
import api.ViewBinder;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import reflect.TypeToken;

/** A converter factory which uses Gson for JSON.
 *
 * <p>Because Gson is so flexible in the types it supports, this converter assumes that it can handle
 * all types. */
public final class GsonConverterFactory extends Converter.Factory {

    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Every type is accepted here. A type Gson cannot handle fails in getAdapter when the
     * converter is requested, not at convert time.
     */
    @Override
    public final Converter requestConverter(Type type) {
        TypeToken typeToken = new TypeToken<>(type);
        TypeAdapter adapter = gson.getAdapter(typeToken);
        return new RequestBodyConverter<>(gson, adapter);
    }

    /**
     * Annotations and viewBinder are not consulted, so the converter depends on the type alone.
     */
    @Override
    public final Converter<ResponseBody, ?> responseConverter(Type type,
            Annotation[] annotations, ViewBinder viewBinder) {
        TypeToken typeToken = new TypeToken<>(type);
        TypeAdapter adapter = gson.getAdapter(typeToken);
        return new ResponseBodyConverter<>(gson, adapter);
    }
}
