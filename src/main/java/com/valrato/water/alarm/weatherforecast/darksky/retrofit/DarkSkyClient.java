package com.valrato.water.alarm.weatherforecast.darksky.retrofit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DarkSkyClient {

    /**
     * The key segment must be replaced with a real key; the trailing slash is needed for the
     * relative path to resolve under it.
     */
    private static final String BASE_URL = "https://api.darksky.net/forecast/YOUR_DARKSKY_API_KEY/";
    /**
     * System property that overrides BASE_URL, e.g. a test's local server
     * ("http://127.0.0.1:port/forecast/key/"); read on every call, so a change rebuilds the
     * client.
     */
    public static final String BASE_URL_PROPERTY = "darksky.api.base_url";
    private static Retrofit sRetrofit;
    private static DarkSkyApi sDarkSkyApi;

    private static OkHttpClient createCustomClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    /**
     * Lazily built once and reused while the base URL stays the same; not synchronised, so
     * concurrent first calls may each build one.
     */
    private static Retrofit get() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, BASE_URL);
        if (sRetrofit == null || !sRetrofit.baseUrl().equals(HttpUrl.get(baseUrl))) {
            // The API proxy belongs to the old client.
            sDarkSkyApi = null;
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(createCustomClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return sRetrofit;
    }

    /**
     * The created service is cached the same way as the Retrofit instance.
     */
    public static DarkSkyApi getApi() {
        Retrofit retrofit = get();
        if (sDarkSkyApi == null) {
            sDarkSkyApi = retrofit.create(DarkSkyApi.class);
        }

        return sDarkSkyApi;
    }

}
