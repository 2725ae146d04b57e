/*
 * A weight entry with id, source and value, read by Gson through field names. It is not what
 * logWeight returns; that call returns a FitbitWeightLog inside FitbitWeightLogWrapper. weight is
 * a boxed Float, so it is null when missing.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitWeight {

    private String logId;
    private String source;
    private Float weight;

    public String getLogId() {
        return logId;
    }

    public String getSource() {
        return source;
    }

    public Float getWeight() {
        return weight;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

}
