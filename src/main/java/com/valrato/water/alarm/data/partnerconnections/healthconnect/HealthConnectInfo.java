package com.valrato.water.alarm.data.partnerconnections.healthconnect;

import android.os.Build;

import bratevel.PartnerInfo;

import com.valrato.water.alarm.R;

/**
 * Health Connect ("hc"): reads and writes drinks as hydration records. It needs Android P or later,
 * the same gate as {@link bratevel.PartnerConnections#createConnection}.
 */
public class HealthConnectInfo extends PartnerInfo {

    public static final String UNIQUE_ID = "hc";
    public static final String DISPLAY_NAME = "Health Connect";

    public HealthConnectInfo() {
    }

    @Override
    public String getUniqueId() {
        return UNIQUE_ID;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public int getIcon24dp() {
        return R.drawable.ic_health_connect_24dp;
    }

    @Override
    public boolean isSupported() {
        // Android P (API 28) or later; keep this in step with the gate in
        // PartnerConnections.createConnection.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public int[] getSupportedTransactionTypes() {
        // A new array on each call, so a caller may change it without affecting other callers.
        return new int[] {10, 11};
    }
}
