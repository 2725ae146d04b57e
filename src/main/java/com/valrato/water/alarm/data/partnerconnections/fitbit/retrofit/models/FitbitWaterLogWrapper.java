/*
 * Gson target of logWater and updateWaterLog, whose responses nest the entry under a "waterLog"
 * key.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitWaterLogWrapper {

    private FitbitWaterLog waterLog;

    public FitbitWaterLog getWaterLog() {
        return waterLog;
    }

    public void setWaterLog(FitbitWaterLog waterLog) {
        this.waterLog = waterLog;
    }
}
