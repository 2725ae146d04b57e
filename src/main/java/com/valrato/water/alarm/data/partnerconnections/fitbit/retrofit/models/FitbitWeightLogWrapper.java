/*
 * Gson fills weightLog from the "weightLog" key by field name; the accessors' different names play
 * no part in that mapping.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitWeightLogWrapper {

    private FitbitWeightLog weightLog;

    public FitbitWeightLog getFitbitWeightLog() {
        return weightLog;
    }

    public void setFitbitWeightLog(FitbitWeightLog weightLog) {
        this.weightLog = weightLog;
    }
}
