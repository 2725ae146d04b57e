/*
 * Groups a summary, an icon and the data points of one forecast block.
 */
package com.valrato.water.alarm.weatherforecast.darksky.retrofit.models;

public class DarkSkyDataBlock{

    public String summary;

    public String icon;

    public DarkSkyDataPoint[] data;
}
