/*
 * The weight entry that logWeight returns inside FitbitWeightLogWrapper, read by Gson through
 * field names. The numbers are boxed Floats, so a missing key gives null rather than zero. logId
 * is the value deleteWeight takes in its path.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitWeightLog {

    private Float bmi;
    /**
     * date and time stay as the raw JSON strings and are never parsed, which matches the string
     * form that logWeight sends.
     */
    private String date;
    private String logId;
    private String source;
    private String time;
    private Float weight;

    public Float getBmi() {
        return bmi;
    }

    public String getDate() {
        return date;
    }

    public String getLogId() {
        return logId;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public Float getWeight() {
        return weight;
    }

    public void setBmi(Float bmi) {
        this.bmi = bmi;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }
}
