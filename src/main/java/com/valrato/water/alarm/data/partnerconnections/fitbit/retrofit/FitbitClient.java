/*
 * Builds one Retrofit instance and one FitbitApi proxy and caches them in static fields for the
 * whole process; an OkHttp interceptor adds a bearer Authorization header to each request. getApi
 * stores the token first, then get() rebuilds Retrofit when none exists or the base URL has
 * changed, which also drops the cached proxy so it is recreated. The interceptor reads the static
 * token each time a request is sent. Any call therefore carries the token from the most recent
 * getApi call, even through an older FitbitApi reference.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FitbitClient {

    private static String sAccessToken;
    private static final String BASE_URL = "https://api.fitbit.com/";
    /**
     * System property that overrides BASE_URL, e.g. a test's local server
     * ("http://127.0.0.1:port/"); read on every call, so a change rebuilds the client.
     */
    public static final String BASE_URL_PROPERTY = "fitbit.api.base_url";
    private static Retrofit sRetrofit;
    private static FitbitApi sFitbitApi;

    public static String getAccessToken() {
        return sAccessToken;
    }

    /**
     * The interceptor is the only customisation, so timeouts and other settings keep OkHttp's
     * defaults.
     */
    private static OkHttpClient createCustomClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new TokenInterceptor());
        return builder.build();
    }

    private static Retrofit get() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, BASE_URL);
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, and Retrofit's builder
        // rejects a base URL whose path does not end in "/". Comparing parsed HttpUrl values means
        // equal URLs match even when the strings come from different sources.
        if (sRetrofit == null || !sRetrofit.baseUrl().equals(HttpUrl.get(baseUrl))) {
            // The API proxy belongs to the old client.
            sFitbitApi = null;
            Retrofit.Builder builder =
                    new Retrofit.Builder()
                            .baseUrl(baseUrl);

            OkHttpClient client = createCustomClient();
            builder.client(Objects.requireNonNull(client, "client == null"));
            Gson gson = new Gson();
            GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
            builder.addConverterFactory(converterFactory);
            sRetrofit = builder.build();
        }
        return sRetrofit;
    }

    public static FitbitApi getApi(String accessToken) {
        // The token is stored before any client work and is never captured by the proxy, so this
        // assignment alone changes the header for later requests.
        sAccessToken = accessToken;
        Retrofit retrofit = get();
        if (sFitbitApi == null) {
            sFitbitApi = retrofit.create(FitbitApi.class);
        }
        return sFitbitApi;
    }

    public static class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // addHeader appends rather than replaces, so a request that already has an
            // Authorization header goes out with two of them.
            Request request = chain.request().newBuilder().addHeader("Authorization",
                    "Bearer " + getAccessToken()).build();

            return chain.proceed(request);
        }
    }
}
