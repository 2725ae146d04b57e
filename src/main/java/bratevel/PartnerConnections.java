/*
 * Creates the connection object for a registered partner and carries partner results and
 * per-partner send states between components as Intent extras. The writer and reader methods come
 * in pairs and must use the same extra keys, because a reader treats a record as present only when
 * all of its keys exist. Partner metadata comes from PartnerRegistry, and
 * disableUnsupportedTransactions turns off, in AppSettings, each transaction type that fails the
 * partner's own supported-and-enabled check.
 */
package bratevel;

import app.factory.RefPaths;
import app.factory.RefPaths;

import settings.AppSettings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.valrato.water.alarm.data.partnerconnections.fitbit.FitbitConnection;
import com.valrato.water.alarm.data.partnerconnections.healthconnect.HealthConnectConnection;
import com.valrato.water.alarm.data.realtimedatabase.entities.PartnerEntry;
import com.valrato.water.alarm.data.realtimedatabase.entities.ValueChange;

import java.util.HashMap;

public final class PartnerConnections {

    /**
     * Validates its arguments and looks up the partner before choosing an implementation, so an
     * empty id, a null context or an unregistered id each throws IllegalArgumentException.
     */
    public static PartnerConnection createConnection(Context context, String partnerId) {

        if (TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException("partnerId is empty");
        }

        if (context == null) {
            throw new IllegalArgumentException(RefPaths.concat("context is null for ", partnerId));
        }

        PartnerInfo partnerInfo = PartnerRegistry.getPartnerInfo(partnerId);
        if (partnerInfo == null) {
            throw new IllegalArgumentException("partner connection info is null");
        }

        switch (partnerInfo.getUniqueId()) {
            case "hc":
                // Health Connect is only built on API 28 (Android P) and above; on older devices
                // the break falls through to the throw below, just as an unknown id does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return new HealthConnectConnection(partnerInfo, context);
                }
                break;
            case "ftb": return new FitbitConnection(partnerInfo, context);
        }

        throw new IllegalArgumentException("wrong partnerId " + partnerInfo.getUniqueId());
    }

    public static ValueChange getPartnerResultFromIntent(Intent intent) {

        // All five keys must be present, or null is returned; a missing key is never filled in
        // with a partial object.
        if (
            intent.hasExtra("partnerresult.id") &&
            intent.hasExtra("partnerresult.value") &&
            intent.hasExtra("partnerresult.receivedat") &&
            intent.hasExtra("partnerresult.notifieduser") &&
            intent.hasExtra("partnerresult.oldvalue")
        ) {
            ValueChange partnerResult = new ValueChange();
            partnerResult.setId(intent.getStringExtra("partnerresult.id"));

            // -1 stands for "no value", so a stored -1 reads back as null; Bundle also returns the
            // default when the extra holds null or a non-long type, which then becomes null too.
            long valueLong = intent.getLongExtra("partnerresult.value", -1);
            Long value = valueLong == -1 ? null : valueLong;
            partnerResult.setValue(value);

            // Uses the same sentinel-to-null conversion as the value, with the far-past timestamp
            // standing for "no date".
            long receivedAtLong = intent.getLongExtra("partnerresult.receivedat", -5364666000000L); // sentinel for a missing date (year 1800)
            Long receivedAt = receivedAtLong == -5364666000000L ? null : receivedAtLong;
            partnerResult.setReceivedAt(receivedAt);

            boolean notifiedUser = intent.getBooleanExtra("partnerresult.notifieduser", false);
            partnerResult.setNotifiedUser(notifiedUser);

            long oldValueLong = intent.getLongExtra("partnerresult.oldvalue", -1);
            Long oldValue = oldValueLong == -1 ? null : oldValueLong;
            partnerResult.setOldValue(oldValue);

            return partnerResult;
        }

        return null;
    }

    /**
     * A null result writes nothing, so a later getPartnerResultFromIntent on this intent returns
     * null unless the keys were set before.
     */
    public static void putPartnerResultExtras(Intent intent, ValueChange partnerResult) {
        if (partnerResult != null) {
            intent.putExtra("partnerresult.id", partnerResult.getId());
            intent.putExtra("partnerresult.value", partnerResult.getValue());
            intent.putExtra("partnerresult.receivedat", partnerResult.getReceivedAt());
            intent.putExtra("partnerresult.notifieduser", partnerResult.getNotifiedUser());
            intent.putExtra("partnerresult.oldvalue", partnerResult.getOldValue());
        }
    }

    /**
     * Returns null, not an empty map, when no registered partner has all four extras; the map is
     * created only for the first match.
     */
    public static HashMap<String, PartnerEntry> getPartnerSendStatesFromIntent(Intent intent) {
        HashMap<String, PartnerEntry> values = null;

        // Only partners in the registry are looked for, and each entry is keyed by that partner's
        // unique id, for example "ftb.sendstatus" for Fitbit.
        for (PartnerInfo partnerInfo: PartnerRegistry.getAllPartnerInfos()) {
            if (
                intent.hasExtra(partnerInfo.getUniqueId() + ".partner") &&
                intent.hasExtra(partnerInfo.getUniqueId() + ".entryid") &&
                intent.hasExtra(partnerInfo.getUniqueId() + ".sendstatus") &&
                intent.hasExtra(partnerInfo.getUniqueId() + ".sendstatusupdatedat")
            ) {
                if (values == null) {
                    values = new HashMap<>();
                }

                PartnerEntry partnerEntry = new PartnerEntry();
                partnerEntry.setPartner(intent.getStringExtra(partnerInfo.getUniqueId() + ".partner"));
                partnerEntry.setEntryId(intent.getStringExtra(partnerInfo.getUniqueId() + ".entryid"));

                // Same sentinel convention: -1 means no send state and becomes null.
                int sendStatusInteger = intent.getIntExtra(partnerInfo.getUniqueId() + ".sendstatus", -1);
                Integer sendStatus = sendStatusInteger == -1 ? null : sendStatusInteger;
                partnerEntry.setSendState(sendStatus);

                long sendStateUpdatedAtLong = intent.getLongExtra(partnerInfo.getUniqueId() + ".sendstatusupdatedat", -5364666000000L); // sentinel for a missing date (year 1800)
                Long sendStateUpdatedAt = sendStateUpdatedAtLong == -5364666000000L ? null : sendStateUpdatedAtLong;
                partnerEntry.setSendStateUpdatedAt(sendStateUpdatedAt);

                values.put(partnerInfo.getUniqueId(), partnerEntry);
            }
        }

        return values;
    }

    /**
     * Writes only entries whose key is a registered partner id; any other keys in the map are
     * silently left out of the intent.
     */
    public static void putPartnerSendStatesExtras(Intent intent, HashMap<String, PartnerEntry> partnerSentState) {
        if (partnerSentState != null) {
            for (PartnerInfo partnerInfo : PartnerRegistry.getAllPartnerInfos()) {
                PartnerEntry partnerEntry = partnerSentState.get(partnerInfo.getUniqueId());
                if (partnerEntry != null) {
                    // These keys must match the ones getPartnerSendStatesFromIntent builds with
                    // plain string concatenation, or the entry is not read back.
                    intent.putExtra(RefPaths.concat(partnerInfo.getUniqueId(), ".partner"), partnerEntry.getPartner());
                    intent.putExtra(RefPaths.concat(partnerInfo.getUniqueId(),".entryid"), partnerEntry.getEntryId());
                    intent.putExtra(RefPaths.concat(partnerInfo.getUniqueId(),".sendstatus"), partnerEntry.getSendState());
                    intent.putExtra(RefPaths.concat(partnerInfo.getUniqueId(),".sendstatusupdatedat"), partnerEntry.getSendStateUpdatedAt());
                }
            }
        }
    }

    /**
     * Walks every supported transaction type of every registered partner and writes false for each
     * one the check rejects. Types that pass are left untouched, so this only ever disables and
     * never enables.
     */
    public static void disableUnsupportedTransactions(Context context) {
        for (PartnerInfo partnerInfo : PartnerRegistry.getAllPartnerInfos()) {
            for (int transactionType : partnerInfo.getSupportedTransactionTypes()) {
                if (!partnerInfo.isTransactionTypeSupportedAndEnabledInSettings(context, transactionType)) {
                    AppSettings.getInstance(context).setTransactionTypeEnabled(partnerInfo.getUniqueId(), transactionType, false);
                }
            }
        }
    }
}
