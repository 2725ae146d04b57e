/*
 * One water entry as Gson reads it. logId is the id that deleteWaterLog and updateWaterLog put in
 * their path. amount is a boxed Float, so it stays null when the key is missing.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitWaterLog {

    private Float amount;
    private String logId;

    public Float getAmount() {
        return amount;
    }

    public String getLogId() {
        return logId;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

}
