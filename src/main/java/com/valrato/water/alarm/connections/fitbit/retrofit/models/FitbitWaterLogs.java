/*
 * Response of FitbitApi.getWaterLogs: a summary plus the list of single water entries in the water
 * field. The getters return the stored objects themselves, and null when a field was never set.
 */
package com.valrato.water.alarm.connections.fitbit.retrofit.models;

import java.util.List;

/**
 * Wrapper class for Water Logs
 */
public class FitbitWaterLogs {

    private FitbitWaterLogsSummary summary;
    private List<FitbitWaterLog> water;

    public FitbitWaterLogsSummary getSummary() {
        return summary;
    }

    public void setSummary(FitbitWaterLogsSummary fitbitWaterLogsSummary) {
        this.summary = fitbitWaterLogsSummary;
    }

    public List<FitbitWaterLog> getWater() {
        return water;
    }

    public void setWater(List<FitbitWaterLog> waterLogs) {
        this.water = waterLogs;
    }
}
