/*
 * Holds the flags object of the forecast JSON as plain strings.
 */
package com.valrato.water.alarm.weatherforecast.darksky.retrofit.models;

public class DarkSkyFlags {
    public String sources;
    public String units;
    public String darkskyunavailable;
}
