/*
 * Gson maps JSON keys to fields by name, so these snake_case names must match the token response
 * keys exactly.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitAuth {

    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String token_type;
    public String user_id;
}
