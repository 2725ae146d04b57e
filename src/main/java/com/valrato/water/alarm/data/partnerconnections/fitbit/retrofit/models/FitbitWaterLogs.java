/*
 * Gson target of getWaterLogs, holding one day's entries from the "water" array plus a "summary"
 * object. Either field stays null when its key is missing from the JSON, so callers must check for
 * null before iterating.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

import java.util.List;

public class FitbitWaterLogs {

    private FitbitWaterLogsSummary summary;
    private List<FitbitWaterLog> water;

    public FitbitWaterLogsSummary getSummary() {
        return summary;
    }

    public List<FitbitWaterLog> getWater() {
        return water;
    }

    public void setSummary(FitbitWaterLogsSummary summary) {
        this.summary = summary;
    }

    public void setWater(List<FitbitWaterLog> water) {
        this.water = water;
    }

}
