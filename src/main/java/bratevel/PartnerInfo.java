package bratevel;

import android.content.Context;

import java.util.ArrayList;

import settings.AppSettings;

/**
 * Describes one partner app or service (Fitbit "ftb", Health Connect "hc"): its id, name, icon and
 * the transaction types it supports. Whether a type is switched on is a user setting kept in
 * {@link AppSettings}; the types are those of {@link PartnerConnection} (10/11 read/write drinks,
 * 20/21 read/write weights).
 */
public abstract class PartnerInfo {

    /** Short id used in preference keys, database paths and intent extras. */
    public abstract String getUniqueId();

    public abstract String getDisplayName();

    public abstract int getIcon24dp();

    /** Whether this partner can be used on this device at all. */
    public abstract boolean isSupported();

    public abstract int[] getSupportedTransactionTypes();

    public boolean isTransactionTypeSupported(int transactionType) {
        int[] supported = getSupportedTransactionTypes();
        // A partner that lists no types supports none.
        if (supported == null) {
            return false;
        }
        for (int type : supported) {
            if (type == transactionType) {
                return true;
            }
        }
        return false;
    }

    public boolean isTransactionTypeEnabledInSettings(Context context, int transactionType) {
        // Without a context the setting cannot be read, so the type counts as off.
        if (context == null) {
            return false;
        }
        return AppSettings.getInstance(context).isTransactionTypeEnabled(getUniqueId(), transactionType);
    }

    public void setTransactionTypeEnabledInSettings(Context context, int transactionType, boolean enabled) {
        // Without a context nothing is stored.
        if (context == null) {
            return;
        }
        AppSettings.getInstance(context).setTransactionTypeEnabled(getUniqueId(), transactionType, enabled);
    }

    public boolean isTransactionTypeSupportedAndEnabledInSettings(Context context, int transactionType) {
        // In this order, the settings are read only for a supported partner and a type it lists.
        return isSupported()
                && isTransactionTypeSupported(transactionType)
                && isTransactionTypeEnabledInSettings(context, transactionType);
    }

    public boolean isAnyTransactionTypeSupportedAndEnabledInSettings(Context context) {
        return getSupportedAndInSettingsEnabledTransactionTypes(context).length > 0;
    }

    /** The supported types that the user switched on; an empty array when none. */
    public int[] getSupportedAndInSettingsEnabledTransactionTypes(Context context) {
        ArrayList<Integer> enabled = new ArrayList<>();
        int[] supported = getSupportedTransactionTypes();
        if (supported != null) {
            for (int type : supported) {
                // Each type repeats the isSupported check. A type listed twice in
                // getSupportedTransactionTypes appears twice in the result.
                if (isTransactionTypeSupportedAndEnabledInSettings(context, type)) {
                    enabled.add(type);
                }
            }
        }
        // Unboxed into a primitive array. For example, supported {10, 11, 20} with only 11
        // switched on gives {11}.
        int[] result = new int[enabled.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = enabled.get(i);
        }
        return result;
    }
}
