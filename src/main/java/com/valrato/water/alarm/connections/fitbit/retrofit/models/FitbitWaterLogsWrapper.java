/*
 * Wraps a FitbitWaterLogs in the waterLogs field; the getter and setter do no checks, so the value
 * may be null.
 */
package com.valrato.water.alarm.connections.fitbit.retrofit.models;

/**
 * Wrapper class for Water Logs
 */
public class FitbitWaterLogsWrapper {
    private FitbitWaterLogs waterLogs;

    public FitbitWaterLogs getWaterLogs() {
        return waterLogs;
    }

    public void setWaterLogs(FitbitWaterLogs waterLogs) {
        this.waterLogs = waterLogs;
    }
}
