package com.valrato.water.alarm.connections.fitbit.retrofit;

import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitUserWrapper;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitWaterLogs;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitWeight;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitWeightLogWrapper;

import http.DELETE;
import http.Field;
import http.FormUrlEncoded;
import http.GET;
import http.POST;
import http.Path;

import java.util.List;

import retrofit2.ResponseBody;

import retrofit2.Call;

/**
 * Fitbit API
 */
public interface FitbitApi {

    /**
     * Get user profile
     * GET 1/user/[user-id]/profile.json
     *
     * @param userId Fitbit user ID
     * @return FitbitUserWrapper
     */
    @GET("1/user/{user-id}/profile.json")
    Call<FitbitUserWrapper> getProfile(@Path(value = "user-id", encoded = true) String userId);

    // ------------------------------------------------------------------
    // Register Water
    // ------------------------------------------------------------------
    /**
     * Log Water
     * POST 1/user/[user-id]/foods/log/water.json
     *
     * @param userId Fitbit user ID
     * @param ml Amount of water
     * @param date Date
     * @param unit Unit of measurement
     * @return FitbitWaterLogWrapper
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/foods/log/water.json")
    Call<FitbitWaterLogWrapper> logWater(@Path(value = "user-id", encoded = true) String userId,
                         @Field("amount") String ml,
                         @Field("date") String date,
                         @Field("unit") String unit);


    /**
     * Delete water log
     * DELETE 1/user/[user-id]/foods/log/water/[water-log-id].json
     *
     * @param userId Fitbit user ID
     * @param foodLogId ID of the water log to be deleted.
     * @return No response
     */
    @DELETE("1/user/{user-id}/foods/log/water/{water-log-id}.json")
    Call<Void> deleteWaterLog(@Path(value = "user-id", encoded = true) String userId,
                              @Path(value = "water-log-id", encoded = true) String foodLogId);


    /**
     * Get Water Logs
     * GET 1/user/[user-id]/foods/log/water/date/[date].json
     *
     * @param userId Fitbit user ID
     * @param startDate Date
     * @return FitbitWaterLogs
     */
    @GET("1/user/{user-id}/foods/log/water/date/{date}.json")
    Call<FitbitWaterLogs> getWaterLogs(@Path(value = "user-id", encoded = true) String userId,
                                       @Path(value = "date", encoded = true) String startDate);

    /**
     * Update the Fitbit log for specific water log ID
     * POST 1/user/[user-id]/foods/log/water/[water-log-id].json
     *
     * @param userId Fitbit user ID
     * @param foodLogId ID of the water log to be updated.
     * @param amount Amount of the water consumed
     * @param unitOfMeasure Unit of measurement
     * @return water log
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/foods/log/water/{water-log-id}.json")
    Call<FitbitWaterLogWrapper> updateWaterLog(@Path(value = "user-id", encoded = true) String userId,
                                               @Path(value = "water-log-id", encoded = true) String foodLogId,
                                               @Field("amount") String amount,
                                               @Field("unit") String unitOfMeasure);

    // ------------------------------------------------------------------
    // Register Weight
    // ------------------------------------------------------------------
    /**
     * Log weight
     * POST 1/user/[user-id]/body/log/weight.json
     *
     * @param userId Fitbit user ID
     * @param weight Weight
     * @param date Date
     * @param time Time
     * @return FitbitWeightLogWrapper
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/body/log/weight.json")
    Call<FitbitWeightLogWrapper> logWeight(@Path(value = "user-id", encoded = true) String userId,
                                           @Field("weight") String weight,
                                           @Field("date") String date,
                                           @Field("time") String time);

    /**
     * Delete Weight log
     * DELETE 1/user/[user-id]/body/log/weight/[body-weight-log-id].json
     *
     * @param userId Fitbit user ID
     * @param bodyWeightLogId ID of the weight log to be deleted.
     * @return No response
     */
    @DELETE("1/user/{user-id}/body/log/weight/{body-weight-log-id}.json")
    Call<Void> deleteWeight(@Path(value = "user-id", encoded = true) String userId,
                            @Path(value = "body-weight-log-id", encoded = true) String bodyWeightLogId);

    /**
     * Get All Body Weights Of Day
     * GET 1/user/[user-id]/body/log/weight/date/[date].json
     *
     * @param userId Fitbit user ID
     * @param date Date
     * @return List of FitbitWeight objects
     */
    @GET("1/user/{user-id}/body/log/weight/date/{date}.json")
    Call<List<FitbitWeight>> getAllWeightsOfDay(@Path(value = "user-id", encoded = true) String userId,
                                                @Path(value = "date", encoded = true) String date);

    /**
     * Get All Body Weights Of Period
     * GET 1/user/[user-id]/body/log/weight/date/[base-date]/[period].json
     *
     * @param userId Fitbit user ID
     * @param baseDate base date
     * @param period period
     * @return List of FitbitWeight objects
     */
    @GET("1/user/{user-id}/body/log/weight/date/{base-date}/{period}.json")
    Call<List<FitbitWeight>> getAllWeightsOfPeriod(@Path(value = "user-id", encoded = true) String userId,
                                                @Path(value = "base-date", encoded = true) String baseDate,
                                                @Path(value = "period", encoded = true) String period);

    /**
     * Get All Body Weights in range of given start and end date
     * GET 1/user/[user-id]/body/log/weight/date/[base-date]/[end-date].json
     *
     * @param userId Fitbit user ID
     * @param baseDate base date
     * @param endDate end date
     * @return List of FitbitWeight objects
     */
    @GET("1/user/{user-id}/body/log/weight/date/{base-date}/{end-date}.json")
    Call<List<FitbitWeight>> getAllWeightsBetween(@Path(value = "user-id", encoded = true) String userId,
                                                   @Path(value = "base-date", encoded = true) String baseDate,
                                                   @Path(value = "end-date", encoded = true) String endDate);

    /**
     * Revoke Access Token
     * POST /oauth2/revoke
     *
     * @param token Access Token
     * @return Response Body
     */
    @FormUrlEncoded
    @POST("https://api.fitbit.com/oauth2/revoke")
    Call<ResponseBody> revokeToken(@Field("token") String token);
}
