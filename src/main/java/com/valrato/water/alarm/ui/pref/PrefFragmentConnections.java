/*
 * Lists every registered partner connection as a preference row keyed by its unique id, with its
 * display name and icon. Clicking a row whose key is a registered connection id logs the choice
 * and opens PrefFragmentConnection for that id. Any other key returns false to the base class.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import androidx.annotation.NonNull;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.connections.ConnectionInfo;
import com.valrato.water.alarm.connections.ConnectionRegistry;

import java.util.ArrayList;
import java.util.List;

public class PrefFragmentConnections extends BasePrefPreferenceFragment {

  public static Fragment newInstance() {
    return newInstance(null, null);
  }

  public static Fragment newInstance(String caller, Boolean requestLegacyPermissions) {
    BasePrefPreferenceFragment fragment = new PrefFragmentConnections();
    fragment.putArguments(caller, requestLegacyPermissions);
    return fragment;
  }

  @Override public String getTitle() {
    return getString(R.string.preference_root_connections_title);
  }

  @Override public void handleIntent(Intent intent) {
    // no-op
  }

  /**
   * One row per ConnectionRegistry.getAll entry. Keying each row by the connection's unique id
   * lets onPreferenceClicked look it up again with findById.
   */
  @Override public List<Preference> createExtraPreferences() {
    List<Preference> preferences = new ArrayList<>();

    for (ConnectionInfo info : ConnectionRegistry.getAll()) {
      Preference pref = new Preference(getActivity());
      pref.setKey(info.getUniqueId());
      pref.setTitle(info.getDisplayName());
      pref.setIcon(info.getIcon24dp());
      preferences.add(pref);
    }

    return preferences;
  }

  /**
   * Keys that are not registered connection ids, such as rows from pref_connections, return false
   * and are left to the base class.
   */
  @Override public boolean onPreferenceClicked(@NonNull String preferenceKey, @NonNull Preference preference) {
    if (ConnectionRegistry.findById(preferenceKey) != null) {
      PrefAnalytics.logConnectionSelected(preferenceKey);
      PrefAnalytics.openFragment(PrefFragmentConnection.newInstance(preferenceKey));
      return true;
    }

    return false;
  }

  @Override public void bindPreference(@NonNull String preferenceKey, @NonNull Preference pref) {
    // no-op
  }

  @Override public int getPreferencesResource() {
    return R.xml.pref_connections;
  }

  @Override public String getFragmentKey() {
    return "PrefFragmentConnections";
  }

  @Override public String getParentFragmentName() {
    return "PrefFragmentRoot";
  }
}
