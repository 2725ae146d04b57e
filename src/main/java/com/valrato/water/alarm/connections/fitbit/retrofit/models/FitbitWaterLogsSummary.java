/*
 * Holds a single nullable Float water value, with no accessor for it.
 */
package com.valrato.water.alarm.connections.fitbit.retrofit.models;

/**
 * Water Summary
 */
public class FitbitWaterLogsSummary {
    private Float water;
}
