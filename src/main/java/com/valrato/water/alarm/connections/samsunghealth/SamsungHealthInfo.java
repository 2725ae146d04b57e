/*
 * Describes the Samsung Health partner: its "smg" id, display name and icon, support on KITKAT or
 * newer, and only water read and write (types 10 and 11) as transaction types.
 */
package com.valrato.water.alarm.connections.samsunghealth;

import android.os.Build;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.connections.ConnectionInfo;
import com.valrato.water.alarm.share.util.Logger;

public class SamsungHealthInfo extends ConnectionInfo {
    public final static String TAG = Logger.getTag(SamsungHealthInfo.class);

    public static final String UNIQUE_ID = "smg";
    public static final String DISPLAY_NAME = "Samsung Health";

    @Override
    public String getUniqueId() {
        return UNIQUE_ID;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public boolean isSupported() {
        // Requires Android 4.4+
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Weight types 20 and 21, which SamsungHealthConnection can map to permission keys, are not
     * offered here.
     */
    @Override
    public int[] getSupportedTransactionTypes() {
        // read and write water
        return new int[]{10, 11};
    }

    @Override
    public int getIcon24dp() {
        return R.drawable.ic_connection_samsung_health_24dp;
    }
}
