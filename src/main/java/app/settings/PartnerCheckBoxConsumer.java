/*
 * Callback for the permission check made when a partner checkbox is created. The box is checked
 * only if the partner's settings enable that transaction type and the permission is granted.
 */
package app.settings;

import androidx.preference.CheckBoxPreference;

import java.util.function.Consumer;

public final class PartnerCheckBoxConsumer implements Consumer {

    public final PartnerConnectionsPrefFragment owner;

    public final CheckBoxPreference checkBox;

    public final int transactionType;

    public PartnerCheckBoxConsumer(PartnerConnectionsPrefFragment owner, CheckBoxPreference checkBox, int transactionType) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.transactionType = transactionType;
    }

    @Override
    public void accept(Object value) {
        final PartnerConnectionsPrefFragment owner = this.owner;
        final CheckBoxPreference checkBox = this.checkBox;
        final int transactionType = this.transactionType;
        Boolean hasPermission = (Boolean) value;
        // The settings flag is read when the callback runs, not when it was created. The value
        // must be a non-null Boolean.
        checkBox.setChecked(owner.partner.getInfo().isTransactionTypeEnabledInSettings(owner.getActivity(), transactionType) && hasPermission);
    }
}
