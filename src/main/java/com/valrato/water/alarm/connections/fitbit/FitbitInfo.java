/*
 * Describes the Fitbit connection through the shared ConnectionInfo type: it always reports itself
 * supported and returns fixed values for its id, display name, 24dp icon and the transaction type
 * codes it handles.
 */
package com.valrato.water.alarm.connections.fitbit;

import com.valrato.water.alarm.R;

import connection.ConnectionInfo;

/**
 * Information about Fitbit Integration
 */
public class FitbitInfo extends ConnectionInfo {

    public static final String UNIQUE_ID = "ftb";
    public static final String DISPLAY_NAME = "Fitbit";

    public FitbitInfo() {

    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getUniqueId() {
        return UNIQUE_ID;
    }

    @Override
    public int getIcon24dp() {
        return R.drawable.ic_connection_fitbit_24dp;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public int[] getSupportedTransactionTypes() {
        // A fresh array is built on every call, so changing the result leaves later calls
        // unaffected.
        return new int[] {
                10,
                11,
        };
    }

}
