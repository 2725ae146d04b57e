/*
 * Finishes switching a partner transaction type on once the permission check answers. If the
 * permission is granted, it enables the setting, rebinds the box and tells the host a partner
 * connected. If refused, it rebinds the box, disables the screen and starts the permission request
 * flow for that single type.
 */
package app.settings;

import androidx.preference.Preference;

import java.util.function.Consumer;

public final class PartnerToggleConsumer implements Consumer {

    public final PartnerConnectionsPrefFragment owner;

    public final Preference preference;

    public final Integer transactionType;

    public final String key;

    public PartnerToggleConsumer(PartnerConnectionsPrefFragment owner, Preference preference, Integer transactionType, String key) {
        this.owner = owner;
        this.preference = preference;
        this.transactionType = transactionType;
        this.key = key;
    }

    @Override
    public void accept(Object value) {
        final PartnerConnectionsPrefFragment owner = this.owner;
        final Preference preference = this.preference;
        final Integer transactionType = this.transactionType;
        final String key = this.key;
        // A null value would fail when unboxed in the test below.
        Boolean hasPermission = (Boolean) value;
        if (hasPermission) {
            owner.partner.getInfo().setTransactionTypeEnabledInSettings(preference.getContext(), transactionType, true);
            owner.bindPreferenceState(preference, key);
            owner.host.onPartnerConnected();
        } else {
            owner.bindPreferenceState(preference, key);
            // The flow reports back through the fragment's shared result and permission holders.
            owner.getPreferenceScreen().setEnabled(false);
            owner.partner.startRequestPermissionUiFlow(new int[]{transactionType}, owner.resultCallback, owner.permissionCallback);
        }
    }
}
