/*
 * Gson target of getProfile, whose JSON nests the profile under a "user" key.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitUserWrapper {

    private FitbitUser user;

    public FitbitUser getUser() {
        return user;
    }

    public void setUser(FitbitUser user) {
        this.user = user;
    }
}
