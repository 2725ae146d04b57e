/*
 * Settings screen for one partner connection. onRestoreArguments resolves the partner id and
 * creates the connection. createPreferences then builds up to two categories, with one
 * non-persistent checkbox per supported transaction type, each keyed by the type number plus a
 * fixed suffix. Click handling and state binding parse the type back out of the key, and switching
 * a type on goes through an asynchronous permission check in PartnerToggleConsumer. onResume
 * disables the screen and initializes the connection, and onPause destroys it.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.notification.FragmentHolder;
import flow.FlowHolder;
import dates.DateLabels;
import bratevel.PartnerConnections;
import bratevel.PartnerInitCallback;
import bratevel.PartnerConnection;

public class PartnerConnectionsPrefFragment extends BasePrefFragment {

    /**
     * Null until onRestoreArguments creates it. The methods of this class check for null before
     * using it.
     */
    public PartnerConnection partner = null;

    public String partnerId = null;

    /**
     * Both holders are created once per fragment. They are passed to the connection's
     * initialization and to the permission flow that PartnerToggleConsumer starts.
     */
    public final FlowHolder resultCallback;

    public final FragmentHolder permissionCallback;

    public PartnerConnectionsPrefFragment() {
        resultCallback = new FlowHolder(this, 2);
        permissionCallback = new FragmentHolder(this, 4);
    }

    @Override
    public String getFragmentTag() {
        return "PrefFragmentConnections";
    }

    @Override
    public List<Preference> createPreferences() {
        ArrayList<Preference> results = new ArrayList<>();
        if (partner != null) {
            PreferenceCategory category;
            // Types 10 and 11 share the first category, and 20 and 21 share the second. A category
            // is created only if at least one of its types is supported.
            if (partner.getInfo().isTransactionTypeSupported(10) || partner.getInfo().isTransactionTypeSupported(11)) {
                category = new PreferenceCategory(getActivity(), null);
                category.setTitle(DateLabels.capitalize(getString(2131886869)));
                category.setIconSpaceReserved(false);
                // The category is attached to the screen before children are added to it.
                getPreferenceScreen().addPreference(category);
                if (partner.getInfo().isTransactionTypeSupported(10)) {
                    category.addPreference(createPartnerPreference(10));
                }
                if (partner.getInfo().isTransactionTypeSupported(11)) {
                    category.addPreference(createPartnerPreference(11));
                }
                results.add(category);
            }
            if (partner.getInfo().isTransactionTypeSupported(20) || partner.getInfo().isTransactionTypeSupported(21)) {
                category = new PreferenceCategory(getActivity(), null);
                category.setTitle(DateLabels.capitalize(getString(2131886870)));
                getPreferenceScreen().addPreference(category);
                if (partner.getInfo().isTransactionTypeSupported(20)) {
                    category.addPreference(createPartnerPreference(20));
                }
                if (partner.getInfo().isTransactionTypeSupported(21)) {
                    category.addPreference(createPartnerPreference(21));
                }
                results.add(category);
            }
        }
        return results;
    }

    @Override
    public String getKey() {
        return "PrefFragmentPartnerConnection";
    }

    @Override
    public String getTitle() {
        return (partner == null ? null : partner.getInfo().getDisplayName());
    }

    @Override
    public int getPreferenceXmlRes() {
        return 2132082702;
    }

    @Override
    public boolean handlePreferenceClick(Preference pref, String key) {
        if (partner == null) {
            return false;
        }

        Integer transactionType = null;
        // A key such as 10_partner_connection_pref_key loses its suffix and leaves 10. If a key
        // has the suffix but a non-numeric prefix, Integer.valueOf throws NumberFormatException.
        if (!TextUtils.isEmpty(key) && key.contains("_partner_connection_pref_key")) {
            transactionType = Integer.valueOf(key.replace("_partner_connection_pref_key", ""));
        }

        if (transactionType != null) {
            boolean checked = ((CheckBoxPreference) pref).isChecked();
            // Switching off needs no permission, so the setting is cleared at once and the box is
            // rebound. Switching on first asks the connection for permission and finishes in
            // PartnerToggleConsumer.
            if (checked) {
                partner.getInfo().setTransactionTypeEnabledInSettings(pref.getContext(), transactionType, false);
                bindPreferenceState(pref, key);
            } else {
                partner.isPermissionGranted(pref.getContext(), transactionType, new PartnerToggleConsumer(this, pref, transactionType, key));
            }
            return true;
        }
        return false;
    }

    @Override
    public void bindPreferenceState(Preference pref, String key) {
        if (partner == null || !(pref instanceof CheckBoxPreference)) {
            return;
        }

        Integer transactionType = null;
        if (!TextUtils.isEmpty(key) && key.contains("_partner_connection_pref_key")) {
            transactionType = Integer.valueOf(key.replace("_partner_connection_pref_key", ""));
        }
        if (transactionType != null) {
            // The stored setting is read now. CheckBoxEnableConsumer checks the box later, and
            // only if the permission check also passes.
            boolean enabled = partner.getInfo().isTransactionTypeEnabledInSettings(pref.getContext(), transactionType);
            partner.isPermissionGranted(pref.getContext(), transactionType, new CheckBoxEnableConsumer(pref, enabled));
        }
    }

    @Override
    public void onRestoreArguments(final Bundle state, final Bundle args) {
        // The id is taken from the arguments first, then from saved state, then from an id the
        // field already holds. If all three are empty, an IllegalArgumentException is thrown whose
        // message uses host, which BasePrefFragment sets before this call.
        String partnerIdFromArgs = null;
        if (args != null && args.containsKey("pref.partner.sync.id")) {
            partnerIdFromArgs = args.getString("pref.partner.sync.id");
        }
        if (TextUtils.isEmpty(partnerIdFromArgs) && state != null && state.containsKey("pref.partner.sync.id")) {
            partnerIdFromArgs = state.getString("pref.partner.sync.id");
        }
        if (TextUtils.isEmpty(partnerIdFromArgs) && !TextUtils.isEmpty(this.partnerId)) {
            partnerIdFromArgs = this.partnerId;
        }
        if (TextUtils.isEmpty(partnerIdFromArgs)) {
            throw new IllegalArgumentException("partnerId is empty, caller: ".concat(BaseActivity.callerToString(host.getPreferenceCount())));
        }
        this.partnerId = partnerIdFromArgs;
        // Runs before createPreferences, so the categories can be built from this connection.
        partner = PartnerConnections.createConnection(getActivity(), this.partnerId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connection gets the first chance at the result, and only results it does not handle
        // reach the superclass.
        if (partner != null && !partner.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        if (partner != null) {
            // Destroyed on each pause; onResume initializes it again.
            partner.destroy();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (partner != null) {
            // Disables the whole screen before initialization starts. The init callback and both
            // shared holders are passed in.
            getPreferenceScreen().setEnabled(false);
            host.setScreenKey(partner.getInfo().getUniqueId());
            partner.initializeWithUIResolution(new PartnerInitCallback(this, 2), resultCallback, permissionCallback);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onRestoreArguments reads, so the partner survives
        // recreation.
        if (!TextUtils.isEmpty(partnerId)) {
            outState.putString("pref.partner.sync.id", partnerId);
        }
    }

    public final void refreshPartnerPreferences() {
        // Rebinds the checkbox of each known transaction type that exists on this screen; types
        // without a preference are skipped.
        int[] supportedTransactionTypes = PartnerConnection.getAllPartnerTransactionTypes();
        if (supportedTransactionTypes != null) {
            for (int transactionType : supportedTransactionTypes) {
                String prefKey = transactionType + "_partner_connection_pref_key";
                if (!TextUtils.isEmpty(prefKey)) {
                    Preference pref = findPreference(prefKey);
                    if (pref != null) {
                        bindPreferenceState(pref, prefKey);
                    }
                }
            }
        }
    }

    public final CheckBoxPreference createPartnerPreference(final int transactionType) {
        if (partner == null) {
            return null;
        }
        CheckBoxPreference pref = new CheckBoxPreference(getActivity());
        pref.setKey(transactionType + "_partner_connection_pref_key");
        // The checked state arrives through PartnerCheckBoxConsumer once the permission check
        // answers.
        partner.isPermissionGranted(getActivity(), transactionType, new PartnerCheckBoxConsumer(this, pref, transactionType));
        pref.setTitle(partner.getPrefTitle(getActivity(), transactionType));
        // Not persistent, so the box stores nothing in shared preferences; its state comes from
        // the partner settings instead.
        pref.setPersistent(false);
        pref.setSingleLineTitle(false);
        pref.setIconSpaceReserved(false);
        return pref;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        if (partner != null) {
            partner.onNewIntent(intent);
        }
    }
}
