/*
 * Holds one forecast data point as Gson fills it from JSON. Every field is a boxed type, so a key
 * missing from the response stays null instead of defaulting to zero.
 */
package com.valrato.water.alarm.weatherforecast.darksky.retrofit.models;

public class DarkSkyDataPoint {
    public Long time;
    /**
     * Passed through WeatherIconMapper to become the app's icon name.
     */
    public String icon;
    public String summary;
    public Long sunriseTime;
    public Long sunsetTime;
    public Double moonPhase;
    public Double precipAccumulation;

    public Double precipIntensityMaxTime;

    public String precipType;

    public Double windGust;

    public Double cloudCover;

    public Double apparentTemperature;
    public Long apparentTemperatureHighTime;
    public Double apparentTemperatureHigh;
    public Long apparentTemperatureLowTime;
    public Double apparentTemperatureLow;
    public Long apparentTemperatureMaxTime;
    public Double apparentTemperatureMax;
    public Long apparentTemperatureMinTime;
    public Double apparentTemperatureMin;

    /**
     * DarkSkyUtils scales this fraction to a whole percent, and a null here discards the whole
     * result.
     */
    public Double humidity;

    public Double temperature;
    public Long temperatureHighTime;
    public Double temperatureHigh;
    public Long temperatureLowTime;
    public Double temperatureLow;
    public Long temperatureMinTime;
    public Double temperatureMin;
    public Long temperatureMaxTime;
    /**
     * Rounded into the WeatherInfo temperature, and a null here also discards the result.
     */
    public Double temperatureMax;

    public Double precipProbability;
    public Double precipIntensity;
    public Double precipIntensityMax;
    public Double windBearing;
    public Double dewPoint;
    public Double nearestStormDistance;
    public Double nearestStormBearing;
    public Integer uvIndex;
    public Long uvIndexTime;
    public Double visibility;
    public Double windSpeed;
    public Double pressure;
    public Double ozone;
}
