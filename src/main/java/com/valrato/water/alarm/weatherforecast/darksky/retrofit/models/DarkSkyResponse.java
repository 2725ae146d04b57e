/*
 * Top-level forecast JSON object as Gson maps it.
 */
package com.valrato.water.alarm.weatherforecast.darksky.retrofit.models;

public class DarkSkyResponse {
    /**
     * The mapper requires both coordinates to be non-null.
     */
    public Double latitude;

    public Double longitude;

    public String timezone;

    public DarkSkyDataPoint currently;

    public DarkSkyDataBlock minutely;

    public DarkSkyDataBlock hourly;

    /**
     * Only this block is read, and its first data point feeds WeatherInfo.
     */
    public DarkSkyDataBlock daily;

    public DarkSkyFlags flags;

    public DarkSkyAlert[] alerts;
}
