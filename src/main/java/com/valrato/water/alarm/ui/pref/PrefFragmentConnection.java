/*
 * Shows the settings screen for one partner connection and lets the user switch each of its
 * supported transaction types on or off. onArgumentsLoaded takes the partner id from the
 * arguments, the saved state or the field, and builds the PartnerConnection that most methods
 * null-check before acting. onCreate disables the screen and starts the connection's UI-driven
 * initialization. Its callback, onResume and the permission callbacks re-bind every checkbox and
 * enable the screen again. A checkbox shows checked only when its type is enabled in settings and
 * its permissions are granted. Turning one on without permission starts the connection's
 * permission flow, whose outcome arrives in onPermissionsResult or onPermissionsFailed.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.connections.ConnectionFactory;
import com.valrato.water.alarm.connections.PartnerConnection;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.valrato.water.alarm.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class PrefFragmentConnection extends BasePrefPreferenceFragment implements
    PartnerConnection.NoResolutionClickListener,
    PartnerConnection.PermissionRequestCallback{


  /**
   * Convenience factory that passes no caller and no legacy-permission flag to the three-argument
   * overload.
   */
  public static Fragment newInstance(String partnerId) {
    return newInstance(null, null, partnerId);
  }

  /**
   * The caller and flag go through the base putArguments. The partner id is added under
   * "pref.partner.sync.id", the same key that onArgumentsLoaded and onSaveInstanceState use.
   */
  public static Fragment newInstance(String caller, Boolean requestLegacyPermissions,
      String partnerId) {

    BasePrefPreferenceFragment fragment = new PrefFragmentConnection();
    fragment.putArguments(caller, requestLegacyPermissions);

    // Reads back the Bundle that putArguments set up, so the partner id is added next to its
    // entries instead of replacing them. This relies on getArguments being non-null here.
    Bundle args = fragment.getArguments();
    args.putString("pref.partner.sync.id", partnerId);
    fragment.setArguments(args);

    return fragment;
  }

  // INSTANCE VARIABLES ///////////////////////////////////////////////////////

  @Nullable private PartnerConnection connection = null;
  /**
   * Last resolved partner id. It is the third fallback in onArgumentsLoaded and the value written
   * by onSaveInstanceState.
   */
  private String partnerId = null;

  // APIs /////////////////////////////////////////////////////////////////////

  @Override public void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    // With no connection the result is dropped; it is not passed to the base class either.
    if (connection == null) {
      return;
    }

    // The connection gets the first look. Only results it reports as unhandled reach the base
    // class.
    if (!connection.onActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onResume() {
    super.onResume();

    // Re-binds every checkbox from the current settings and permission state, then re-enables the
    // screen that onCreate or the permission flow may have left disabled.
    if (connection != null) {
      refreshAllPreferences();
      enablePreferences();
    }
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen stays disabled until initialization reports success. On failure the callback does
    // nothing, so only a later onResume enables it again.
    if (connection != null) {
      disablePreferences();
      PrefAnalytics.logConnectionOpened(connection.getInfo().getUniqueId());
      connection.onCreate();
      // This fragment is passed twice, once as the no-resolution click listener and once as the
      // permission request callback.
      connection.initializeWithUIResolution(
          new PartnerConnection.ConnectionInitListener() {
            @Override public void onInitFinished(final PartnerConnection partnerConnection, final boolean initializeSuccess) {
              if (initializeSuccess) {
                refreshAllPreferences();
                enablePreferences();
              }
            }
          },
          this, this);
    }
  }

  @Override public void onDestroy() {
    // The connection is released before the base class tears down.
    if (connection != null) {
      connection.destroy();
    }
    super.onDestroy();
  }

  /**
   * The first non-empty id wins, in this order: arguments, saved state, then the existing field.
   * For example, an empty argument with "x" in saved state resolves to "x". If all three are empty
   * it throws, so the screen cannot run without a partner id. The resolved id is kept and used to
   * build the connection for the current activity.
   */
  @Override protected void onArgumentsLoaded(final Bundle savedInstanceState, final Bundle arguments) {
    String id = null;

    if (arguments != null && arguments.containsKey("pref.partner.sync.id")) {
      id = arguments.getString("pref.partner.sync.id");
    }

    if (TextUtils.isEmpty(id) && savedInstanceState != null && savedInstanceState.containsKey("pref.partner.sync.id")) {
      id = savedInstanceState.getString("pref.partner.sync.id");
    }

    if (TextUtils.isEmpty(id) && !TextUtils.isEmpty(partnerId)) {
      id = partnerId;
    }

    if (TextUtils.isEmpty(id)) {
      throw new IllegalArgumentException("partnerId is empty, caller: " +
          MainActivity.orDefault(PrefAnalytics.currentCaller(), "empty"));
    }
    partnerId = id;
    connection = ConnectionFactory.create(partnerId, getActivity());
  }

  @Override public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // The id is only saved when non-empty, so a restore never reads an empty id from this key.
    if (!TextUtils.isEmpty(partnerId)) {
      outState.putString("pref.partner.sync.id", partnerId);
    }
  }

  @Override public String getTitle() {
    // The title is null until a connection exists.
    return connection == null ? null : connection.getInfo().getDisplayName();
  }

  @Override public void handleIntent(Intent intent) {
    if (connection != null) {
      connection.onNewIntent(intent);
    }
  }

  /**
   * Types 10 and 11 go under a drinks-titled category and 20 and 21 under a weight-titled one. A
   * category appears only if at least one of its two types is supported, and only the supported
   * types get a checkbox. Each category is added straight to the screen and also returned. With no
   * connection the list is empty and nothing is added.
   */
  @Override public List<Preference> createExtraPreferences() {
    List<Preference> result = new ArrayList<>();
    if (connection == null) {
      return result;
    }

    if (connection.getInfo().isTransactionTypeSupported(10)
        || connection.getInfo().isTransactionTypeSupported(11)
        ) {

      PreferenceCategory category = new PreferenceCategory(getActivity());
      category.setTitle(TextFormatter.format(getString(R.string.partner_app_data_type_drinks)));
      // The category is attached to the screen before its checkboxes are added, so the children
      // join a group that is already in the hierarchy.
      getPreferenceScreen().addPreference(category);
      if (connection.getInfo().isTransactionTypeSupported(10)) {
        category.addPreference(createTransactionPreference(10));
      }
      if (connection.getInfo().isTransactionTypeSupported(11)) {
        category.addPreference(createTransactionPreference(11));
      }
      result.add(category);
    }

    if (connection.getInfo().isTransactionTypeSupported(20)
        || connection.getInfo().isTransactionTypeSupported(21)
        ) {

      PreferenceCategory category = new PreferenceCategory(getActivity());
      category.setTitle(TextFormatter.format(getString(R.string.partner_app_data_type_weight)));
      getPreferenceScreen().addPreference(category);
      if (connection.getInfo().isTransactionTypeSupported(20)) {
        category.addPreference(createTransactionPreference(20));
      }
      if (connection.getInfo().isTransactionTypeSupported(21)) {
        category.addPreference(createTransactionPreference(21));
      }
      result.add(category);
    }

    return result;
  }

  /**
   * The wanted state is the inverse of the checkbox's current check. Turning a type off is saved
   * at once. Turning one on is saved at once only when permission is granted; otherwise the screen
   * is disabled and the permission flow decides. Example: a checked
   * "10_partner_connection_pref_key" gives enabled false, so type 10 is switched off in settings.
   * Any key that parses to a type returns true.
   */
  @Override public boolean onPreferenceClicked(@NonNull String preferenceKey, @NonNull Preference preference) {
    if (connection == null) {
      return false;
    }

    Integer transactionTypeId = parseTransactionType(preferenceKey);
    if (transactionTypeId == null) {
      // not for our consumption
      return false;
    }

    // The cast assumes every key carrying the suffix belongs to a CheckBoxPreference.
    boolean enabled = !((CheckBoxPreference) preference).isChecked();
    if (!enabled) {
      connection.getInfo().setTransactionTypeEnabledInSettings(getActivity(), transactionTypeId, enabled);
      // Re-binding sets the box from both settings and permission, not from the value just saved.
      bindPreference(preferenceKey, preference);
    } else {
      if (!connection.isPermissionsGranted(transactionTypeId)) {
        disablePreferences();
        connection.startRequestPermissionUiFlow(new int[] { transactionTypeId }, this, this);
      } else {
        connection.getInfo().setTransactionTypeEnabledInSettings(getActivity(), transactionTypeId, enabled);
        bindPreference(preferenceKey, preference);
        PrefAnalytics.logTransactionEnabled();
      }
    }

    return true;
  }

  @Override public void bindPreference(@NonNull String preferenceKey, @NonNull Preference preference) {
    if (connection == null) {
      return;
    }

    if (!(preference instanceof CheckBoxPreference)) {
      // Not for us.
      return;
    }

    Integer transactionTypeId = parseTransactionType(preferenceKey);
    if (transactionTypeId == null) {
      // not for our consumption
      return;
    }

    // A type enabled in settings but lacking permission still shows unchecked.
    boolean checked = connection.getInfo().isTransactionTypeEnabledInSettings(getActivity(), transactionTypeId)
        && connection.isPermissionsGranted(transactionTypeId);
    ((CheckBoxPreference) preference).setChecked(checked);
  }

  /**
   * Writes areNewTypesGranted into settings for each changed type, then re-binds all checkboxes
   * and re-enables the screen that onPreferenceClicked disabled. A null or empty array skips the
   * writes but still refreshes and re-enables.
   */
  @Override
  public void onPermissionsResult(final PartnerConnection partnerConnection, final int[] changedTypes,
      final boolean areNewTypesGranted) {

    if (connection == null) {
      return;
    }

    if (changedTypes != null && changedTypes.length > 0) {
      for (int type : changedTypes) {
        connection.getInfo().setTransactionTypeEnabledInSettings(getActivity(), type, areNewTypesGranted);
      }
    }
    refreshAllPreferences();

    enablePreferences();
    PrefAnalytics.logTransactionEnabled();
  }

  /**
   * Every failed type is forced off in settings before the refresh. The message then falls back to
   * a generic string when additionalInfo is empty.
   */
  @Override public void onPermissionsFailed(final PartnerConnection partnerConnection, final int[] failedTypes, final String additionalInfo) {
    if (connection == null) {
      return;
    }

    if (failedTypes != null && failedTypes.length > 0) {
      for (int type : failedTypes) {
        connection.getInfo().setTransactionTypeEnabledInSettings(getActivity(), type, false);
      }
    }
    refreshAllPreferences();

    enablePreferences();
    showMessage(additionalInfo);
  }

  @Override public void onNoResolutionClick(final PartnerConnection partnerConnection) {
    PrefAnalytics.logPermissionDenied();
  }

  // PRIVATE //////////////////////////////////////////////////////////////////

  private String prefKeyFor(int transactionType) {
    // For example, 10 becomes "10_partner_connection_pref_key"; parseTransactionType reverses
    // this.
    return String.valueOf(transactionType) + "_partner_connection_pref_key";
  }

  /**
   * Strips the suffix and parses what remains, so "21_partner_connection_pref_key" gives 21. Empty
   * keys and keys without the suffix give null. A key that contains the suffix but has a
   * non-numeric remainder makes Integer.valueOf throw NumberFormatException.
   */
  @Nullable private Integer parseTransactionType(String key) {
    if (TextUtils.isEmpty(key)) {
      return null;
    }

    if (!key.contains("_partner_connection_pref_key")) {
      return null;
    }

    return Integer.valueOf(key.replace("_partner_connection_pref_key", ""));
  }

  @Nullable private Preference createTransactionPreference(int transactionType) {
    if (connection == null) {
      return null;
    }

    CheckBoxPreference result = new CheckBoxPreference(getActivity());
    result.setKey(prefKeyFor(transactionType));
    result.setChecked(connection.getInfo().isTransactionTypeEnabledInSettings(getActivity(), transactionType)
        && connection.isPermissionsGranted(transactionType)
    );
    result.setTitle(connection.getPrefTitle(getActivity(), transactionType));
    // Not persistent, so the check state comes only from connection settings plus the permission
    // check, never from stored preference values.
    result.setPersistent(false);

    return result;
  }

  private void disablePreferences() {
    getPreferenceScreen().setEnabled(false);
  }

  private void enablePreferences() {
    getPreferenceScreen().setEnabled(true);
  }

  private void showMessage(String message) {
    // Shown only while the fragment has a view; without one the message is dropped.
    if (getView() != null) {
      if (TextUtils.isEmpty(message)) {
        SnackbarUtils.make(getView(), R.string.intro_start_now_failed, 0).show();
      } else {
        SnackbarUtils.make(getView(), message, 0).show();
      }
    }
  }

  /**
   * A null array does nothing. Types with no matching preference on screen, such as ones the
   * partner does not support, are skipped.
   */
  private void refreshPreferenceStates(int[] transactionTypes) {
    if (transactionTypes == null) {
      return;
    }

    for (int type : transactionTypes) {
      String key = prefKeyFor(type);
      if (TextUtils.isEmpty(key)) {
        continue;
      }
      Preference pref = findPreference(key);
      if (pref == null) {
        continue;
      }
      bindPreference(key, pref);
    }
  }

  private void refreshAllPreferences() {
    // Covers all partner transaction types, not just this connection's. Unsupported ones fall out
    // in refreshPreferenceStates.
    refreshPreferenceStates(PartnerConnection.getAllPartnerTransactionTypes());
  }

  @Override public int getPreferencesResource() {
    return R.xml.pref_connection;
  }

  @Override public String getFragmentKey() {
    return "PrefFragmentPartnerConnection";
  }

  @Override public String getParentFragmentName() {
    return "PrefFragmentConnections";
  }
}
