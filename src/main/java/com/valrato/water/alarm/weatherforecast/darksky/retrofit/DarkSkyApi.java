package com.valrato.water.alarm.weatherforecast.darksky.retrofit;

import com.valrato.water.alarm.weatherforecast.darksky.retrofit.models.DarkSkyResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Path is relative to the client's base URL, which already contains the key segment.
 */
public interface DarkSkyApi {

    /**
     * Requests a daily forecast to DarkSky API for specific location and time
     * @param latitude latitude to request forecast for
     * @param longitude longitude to request forecast for
     * @param dateTime time to request the forecast for,
     *                 format: yyyy-MM-dd'T'HH:mm:ss
     * @return daily forecast
     */
    @GET("{latitude},{longitude},{time}?units=si&exclude=currently,minutely,hourly,alerts,flags")
    Call<DarkSkyResponse> getDailyForecast(@Path(value = "latitude", encoded = true) double latitude,
                                           @Path(value = "longitude", encoded = true) double longitude,
                                           @Path(value = "time", encoded = true) String dateTime);
}
