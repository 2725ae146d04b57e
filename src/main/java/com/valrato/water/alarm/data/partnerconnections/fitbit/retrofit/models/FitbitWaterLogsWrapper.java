/*
 * Nests a FitbitWaterLogs under a "waterLogs" key; getWaterLogs in FitbitApi returns
 * FitbitWaterLogs directly instead.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitWaterLogsWrapper {

    private FitbitWaterLogs waterLogs;

    public FitbitWaterLogs getWaterLogs() {
        return waterLogs;
    }

    public void setWaterLogs(FitbitWaterLogs waterLogs) {
        this.waterLogs = waterLogs;
    }
}
