/*
 * Holds one weather alert from the forecast JSON, filled by Gson field by field.
 */
package com.valrato.water.alarm.weatherforecast.darksky.retrofit.models;

public class DarkSkyAlert {
    public String title;

    public String[] regions;

    public String severity;

    public Long time;

    public Long expires;

    public String description;

    public String uri;
}
