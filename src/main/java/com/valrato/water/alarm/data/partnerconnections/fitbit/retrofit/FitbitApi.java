/*
 * Declares the Fitbit Web API endpoints as a Retrofit interface, with paths relative to the base
 * URL that FitbitClient sets. Calls that write data send their values as form-encoded strings and
 * get back Gson-mapped wrappers. Water entries are created by logWater, then read back by date,
 * changed or deleted through the logId the server returns. Weight entries follow the same path
 * through logWeight and deleteWeight.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit;

import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitUserWrapper;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitWaterLogs;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitWeightLogWrapper;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FitbitApi {

    /**
     * Sends amount, date and unit as a form body; the caller formats every value as a string,
     * since nothing here converts numbers or dates. The returned wrapper holds the new entry,
     * whose logId is the id that deleteWaterLog and updateWaterLog take.
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/foods/log/water.json")
    Call<FitbitWaterLogWrapper> logWater(
            @Path(value= "user-id", encoded=true) String userId,
            @Field("amount") String amount,
            @Field("date") String date,
            @Field("unit") String unit);

    /**
     * Path values are marked encoded, so they are inserted as given without percent-encoding; a
     * slash or space inside an id would change the request path.
     */
    @DELETE("1/user/{user-id}/foods/log/water/{water-log-id}.json")
    Call<Void> deleteWaterLog(
            @Path(value= "user-id", encoded=true) String userId,
            @Path(value= "water-log-id", encoded=true) String waterLogId);

    /**
     * The date goes into the path as the last segment before ".json", so it must already be in the
     * form the server expects.
     */
    @GET("1/user/{user-id}/foods/log/water/date/{date}.json")
    Call<FitbitWaterLogs> getWaterLogs(
            @Path(value= "user-id", encoded=true) String userId,
            @Path(value= "date", encoded=true) String date);

    @GET("1/user/{user-id}/profile.json")
    Call<FitbitUserWrapper> getProfile(@Path(value= "user-id", encoded=true) String userId);

    /**
     * Only amount and unit can change here; the entry's date cannot be changed through this call.
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/foods/log/water/{water-log-id}.json")
    Call<FitbitWaterLogWrapper> updateWaterLog(
            @Path(value= "user-id", encoded=true) String userId,
            @Path(value= "water-log-id", encoded=true) String waterLogId,
            @Field("amount") String amount,
            @Field("unit") String unit);

    @DELETE("1/user/{user-id}/body/log/weight/{body-weight-log-id}.json")
    Call<Void> deleteWeight(
            @Path(value= "user-id", encoded=true) String userId,
            @Path(value= "body-weight-log-id", encoded=true) String bodyWeightLogId);

    /**
     * Date and time are separate form fields; the response wraps the created weight entry, whose
     * logId is what deleteWeight expects.
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/body/log/weight.json")
    Call<FitbitWeightLogWrapper> logWeight(
            @Path(value= "user-id", encoded=true) String userId,
            @Field("weight") String weight,
            @Field("date") String date,
            @Field("time") String time);
}
