/*
 * Builds one Retrofit instance for the Fitbit API, whose OkHttp client adds a bearer token to
 * every request. getApi stores the given token in a static field on each call and returns the one
 * shared FitbitApi. The interceptor reads that field when each request is sent, so all requests
 * use the token from the latest getApi call.
 */
package com.valrato.water.alarm.connections.fitbit.retrofit;

import java.io.IOException;

import okhttp.Interceptor;
import okhttp.OkHttpClient;
import okhttp.Request;
import okhttp.Response;

import retrofit2.Retrofit;

import gson.GsonConverterFactory;

/**
 * Retrofit2 Client to execute Fitbit Api requests
 */
public class FitbitClient {

    /**
     * Must end with a slash, which Retrofit requires of a base URL; FitbitApi paths are resolved
     * relative to it.
     */
    private static final String BASE_URL = "https://api.fitbit.com/";

    private static Retrofit sRetrofit = null;
    private static String sAccessToken = null;

    private static FitbitApi sFitbitApi = null;

    private static Retrofit get() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(createCustomClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }

    private static OkHttpClient createCustomClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        final TokenInterceptor tokenInterceptor = new TokenInterceptor();
        builder.interceptors().add(tokenInterceptor);

        return builder.build();
    }

    public static FitbitApi getApi(String accessToken) {
        sAccessToken = accessToken;
        if (sFitbitApi == null) {
            sFitbitApi = get().create(FitbitApi.class);
        }
        return sFitbitApi;
    }

    public static class TokenInterceptor implements Interceptor {

        private TokenInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request original = chain.request();
            final Request.Builder requestBuilder = original.newBuilder()
                    .header("Authorization", "Bearer " + sAccessToken);

            final Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }
}
