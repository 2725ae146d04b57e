package com.valrato.water.alarm.weatherforecast.darksky.retrofit;

import df.a_2;

import le.w_2;

import retrofit2.Retrofit;

public class DarkSkyClient {

    /**
     * The key segment must be replaced with a real key; the trailing slash is needed for the
     * relative path to resolve under it.
     */
    private static final String BASE_URL = "https://api.darksky.net/forecast/YOUR_DARKSKY_API_KEY/";
    private static Retrofit sRetrofit;
    private static DarkSkyApi sDarkSkyApi;

    private static w_2 createCustomClient() {
        w_2.b_2 builder = new w_2.b_2();
        return new w_2(builder);
    }

    /**
     * Lazily built once and reused; not synchronised, so concurrent first calls may each build
     * one.
     */
    private static Retrofit get() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(createCustomClient())
                    .addConverterFactory(a_2.c())
                    .build();
        }

        return sRetrofit;
    }

    /**
     * The created service is cached the same way as the Retrofit instance.
     */
    public static DarkSkyApi getApi() {
        if (sDarkSkyApi == null) {
            sDarkSkyApi = get().create(DarkSkyApi.class);
        }

        return sDarkSkyApi;
    }

}
