/*
 * Lists each registered partner as a preference keyed by its unique id. Tapping one selects that
 * partner on the host and opens a PartnerConnectionsPrefFragment for it.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.List;

import bratevel.PartnerInfo;
import bratevel.PartnerRegistry;

public class ConnectionsPrefFragment extends BasePrefFragment {

    @Override
    public String getFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override
    public List<Preference> createPreferences() {
        final List<PartnerInfo> infoList = PartnerRegistry.getAll();
        final ArrayList<Preference> results = new ArrayList<>();
        for (PartnerInfo item : infoList) {
            Preference pref = new Preference(getActivity());
            // The key is the partner id, which handlePreferenceClick looks up again.
            pref.setKey(item.getUniqueId());
            pref.setTitle(item.getDisplayName());
            pref.setIcon(item.getIcon24dp());
            results.add(pref);
        }
        return results;
    }

    @Override
    public String getKey() {
        return "PrefFragmentConnections";
    }

    @Override
    public String getTitle() {
        return getString(2131887021);
    }

    @Override
    public int getPreferenceXmlRes() {
        return 2132082703;
    }

    @Override
    public boolean handlePreferenceClick(Preference pref, String key) {
        // Keys not found in the registry are left unhandled.
        PartnerInfo item = PartnerRegistry.find(key);
        if (item != null) {
            host.selectPartner(key);
            // show partner preference screen
            final PartnerConnectionsPrefFragment options = new PartnerConnectionsPrefFragment();
            // initArguments guarantees a bundle here, so getArguments is non-null.
            options.initArguments();
            Bundle args = options.getArguments();
            // PartnerConnectionsPrefFragment.onRestoreArguments reads the id from this same key
            // and throws if it is empty.
            args.putString("pref.partner.sync.id", key);
            options.setArguments(args);
            host.showPreferenceScreen(options);
            return true;
        }
        return false;
    }

    @Override
    public void bindPreferenceState(Preference pref, String key) {

    }

    @Override
    public void onNewIntent(final Intent intent) {

    }
}
