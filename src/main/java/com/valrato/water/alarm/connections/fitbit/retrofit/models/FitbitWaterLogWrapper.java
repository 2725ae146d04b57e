/*
 * Wraps one FitbitWaterLog in the waterLog field; FitbitApi returns it from logWater and
 * updateWaterLog.
 */
package com.valrato.water.alarm.connections.fitbit.retrofit.models;

/**
 * Wrapper class for Water Log
 */
public class FitbitWaterLogWrapper {
    private FitbitWaterLog waterLog;

    public FitbitWaterLog getWaterLog() {
        return waterLog;
    }

    public void setWaterLog(FitbitWaterLog waterLog) {
        this.waterLog = waterLog;
    }
}
