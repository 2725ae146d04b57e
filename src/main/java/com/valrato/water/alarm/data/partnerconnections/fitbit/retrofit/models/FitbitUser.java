package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

/**
 * The user object of the profile response. The Fitbit API sends offsetFromUTCMillis as a number;
 * it is kept as text, and a missing field stays null.
 */
public class FitbitUser {

    /**
     * Kept as text, so a reader must parse it and handle null when the field is missing.
     */
    private String offsetFromUTCMillis;

    public String getOffsetFromUTCMillis() {
        return offsetFromUTCMillis;
    }

    public void setOffsetFromUTCMillis(String offsetFromUTCMillis) {
        this.offsetFromUTCMillis = offsetFromUTCMillis;
    }
}
