package com.valrato.water.alarm.weatherforecast.darksky.retrofit;

import com.valrato.water.alarm.weatherforecast.darksky.retrofit.models.DarkSkyResponse;

import ef.f_2;
import ef.s_2;

import retrofit2.Call;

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
    @f_2("{latitude},{longitude},{time}?units=si&exclude=currently,minutely,hourly,alerts,flags")
    Call<DarkSkyResponse> getDailyForecast(@s_2(value = "latitude", encoded = true) double latitude,
                                           @s_2(value = "longitude", encoded = true) double longitude,
                                           @s_2(value = "time", encoded = true) String dateTime);
}
