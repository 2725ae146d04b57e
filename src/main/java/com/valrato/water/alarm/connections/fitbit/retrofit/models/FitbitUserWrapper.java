/*
 * Wraps a single FitbitUser in the user field, the shape FitbitApi.getProfile returns.
 */
package com.valrato.water.alarm.connections.fitbit.retrofit.models;

/**
 * Fitbit User wrapper
 */

public class FitbitUserWrapper {
    private FitbitUser user;

    public FitbitUser getUser() {
        return user;
    }

    public void setUser(FitbitUser user) {
        this.user = user;
    }
}
