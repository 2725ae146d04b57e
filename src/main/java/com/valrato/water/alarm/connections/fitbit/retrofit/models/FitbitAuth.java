/*
 * Plain holder for the access and refresh tokens, user id, expiry and token type, all as strings.
 */
package com.valrato.water.alarm.connections.fitbit.retrofit.models;

/**
 * Access Token
 */
public class FitbitAuth {
    public String access_token;
    public String refresh_token;
    public String user_id;
    public String expires_in;
    public String token_type;
}
