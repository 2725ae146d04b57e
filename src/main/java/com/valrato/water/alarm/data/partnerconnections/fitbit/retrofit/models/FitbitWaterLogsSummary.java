/*
 * Gson fills the private water number from the summary object by reflection.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models;

public class FitbitWaterLogsSummary {

    private Float water;
}
