/*
 * Describes the Fitbit partner to the partner framework. It is always reported as supported and
 * carries its icon, display name, unique id "ftb", and the transaction types it supports.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit;

import bratevel.PartnerInfo;

import com.valrato.water.alarm.R;

public class FitbitInfo extends  PartnerInfo {
    public FitbitInfo() {
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getIcon24dp() {
        int drawableRes = R.drawable.ic_fitbit_24dp;
        return drawableRes;
    }

    public static final String DISPLAY_NAME = "Fitbit";

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public static final String UNIQUE_ID = "ftb";

    @Override
    public String getUniqueId() {
        return UNIQUE_ID;
    }


    /**
     * Types 20 and 21, which FitbitConnection checks against the weight and profile scopes, are
     * not listed here.
     */
    @Override
    public int[] getSupportedTransactionTypes() {
        return new int[] {10, 11};
    }
}
