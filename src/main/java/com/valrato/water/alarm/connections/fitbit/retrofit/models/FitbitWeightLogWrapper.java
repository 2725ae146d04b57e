/*
 * Wraps one FitbitWeightLog, returned by logWeight; Gson reads the weightLog field directly, so
 * the accessor names do not affect mapping.
 */
package com.valrato.water.alarm.connections.fitbit.retrofit.models;

/**
 * Wrapper class for Weight Log
 */
public class FitbitWeightLogWrapper {
    private FitbitWeightLog weightLog;

    public FitbitWeightLog getFitbitWeightLog() {
        return weightLog;
    }

    public void setFitbitWeightLog(FitbitWeightLog weightLog) {
        this.weightLog = weightLog;
    }
}
