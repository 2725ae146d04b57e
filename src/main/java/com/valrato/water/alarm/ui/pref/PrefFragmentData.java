/*
 * Offers three destructive data actions: delete everything, delete all drink logs, and delete
 * drink logs within a date range. A click on a matching key opens a confirmation. For the range,
 * an interval picker comes first and then a dialog. Confirming records an analytics event and
 * starts DeleteDataActivity for a result under DELETE_DATA_RESULT_CODE. onActivityResult logs
 * completion only when that request returns RESULT_OK.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.AnalyticsTracker;

import java.util.List;

public class PrefFragmentData extends BasePrefPreferenceFragment {

  // CLASS CONSTANTS //////////////////////////////////////////////////////

  private static final int DELETE_DATA_RESULT_CODE = 1031;

  public static Fragment newInstance() {
    return newInstance(null, null);
  }

  public static Fragment newInstance(String caller, Boolean requestLegacyPermissions) {
    BasePrefPreferenceFragment fragment = new PrefFragmentData();
    fragment.putArguments(caller, requestLegacyPermissions);
    return fragment;
  }

  @Override public String getTitle() {
    return getString(R.string.preference_profile_delete_data_title);
  }

  @Override public void handleIntent(Intent intent) {
    // no-op
  }

  /**
   * Keys are compared against string resources. Any other key returns false so the base class can
   * handle it.
   */
  @Override public boolean onPreferenceClicked(@NonNull String preferenceKey,
      @NonNull Preference preference) {

    if ( preferenceKey.equals(getString(R.string.preference_data_delete_all_key)) ) {
      showDeleteAllDialog();
      return true;

    } else if ( preferenceKey.equals(getString(R.string.preference_data_delete_drinks_key)) ) {
      showDeleteDrinkLogsDialog();
      return true;

    } else if (preferenceKey.equals(getString(R.string.preference_delete_drink_logs_by_date_key))) {
      showDeleteByDateDialog();
      return true;

    }

    return false;
  }

  @Override public void bindPreference(@NonNull String preferenceKey,
      @NonNull Preference pref) {

    if ( preferenceKey.equals(getString(R.string.preference_data_delete_all_key)) ) {
      AnalyticsTracker.getInstance(getActivity()).trackDeleteAllPrefTapped(getActivity());
      registerPreference(pref);

    } else if ( preferenceKey.equals(getString(R.string.preference_data_delete_drinks_key)) ) {
      AnalyticsTracker.getInstance(getActivity()).trackDeleteDrinksPrefTapped(getActivity());
      onDeleteDrinksPreference(pref);

    } else if (preferenceKey.equals(getString(R.string.preference_delete_drink_logs_by_date_key))) {
      AnalyticsTracker.getInstance(getActivity()).trackDeleteByDatePrefTapped(getActivity());
      onDeleteLogsByDatePreference(pref);

    }

  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A different request code, or a canceled or failed delete, falls through to the base class
    // without logging completion.
    if (requestCode == DELETE_DATA_RESULT_CODE && resultCode == Activity.RESULT_OK) {
      //successfully deleted stuff
      PrefAnalytics.logDeleteCompleted();

    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public int getPreferencesResource() {
    return R.xml.pref_data;
  }

  @Override public List<Preference> createExtraPreferences() {
    return null;
  }

  @Override public String getFragmentKey() {
    return "PrefFragmentData";
  }

  @Override public String getParentFragmentName() {
    return "PrefFragmentHelp";
  }

  /**
   * Not cancelable, so only the buttons close it. OK records the confirmation and starts the
   * delete-all flow; Cancel just dismisses.
   */
  public void showDeleteAllDialog() {
    final String okay = getString(android.R.string.ok);
    final String cancel = getString(android.R.string.cancel);
    final Activity activity = getActivity();
    AlertDialog dialog = new AlertDialog.Builder(activity)
    .setTitle(R.string.preference_profile_delete_data_title)
    .setMessage(R.string.dialog_delete_all_data_message)
    .setCancelable(false)
    .setPositiveButton(okay, new DialogInterface.OnClickListener() {
      @Override public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        AnalyticsTracker.getInstance(getActivity()).trackDeleteAllConfirmed(getActivity());
        // The result comes back through this fragment's onActivityResult under the shared request
        // code.
        startActivityForResult(DeleteDataActivity.createDeleteAllIntent(getActivity()),
            DELETE_DATA_RESULT_CODE);

      }
    })
    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
      @Override public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
      }
    })
    .create();
    dialog.show();
  }

  /**
   * Same flow as showDeleteAllDialog, but with the drink-logs title and message and the
   * delete-drinks intent.
   */
  public void showDeleteDrinkLogsDialog() {
    final String okay = getString(android.R.string.ok);
    final String cancel = getString(android.R.string.cancel);
    final Activity activity = getActivity();
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.preference_profile_delete_all_drink_logs_title)
        .setMessage(R.string.dialog_delete_all_drink_logs_message)
        .setCancelable(false)
        .setPositiveButton(okay, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            AnalyticsTracker.getInstance(getActivity()).trackDeleteDrinksConfirmed(getActivity());
            startActivityForResult(DeleteDataActivity.createDeleteDrinksIntent(getActivity()),
                DELETE_DATA_RESULT_CODE);

          }
        })
        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
          }
        })
        .create();
    dialog.show();
  }

  /**
   * When the picker reports its two endpoints, the long from each endpoint's c() is passed on as
   * the range start and end for the confirmation dialog.
   */
  public void showDeleteByDateDialog() {
    final DeleteDataIntervalPicker picker = DeleteDataIntervalPicker.newInstance();
    picker.setListener(
        new DeleteDataIntervalPicker.OnIntervalSetListener() {
          @Override public void onIntervalSet(final org.joda.time.b_2 when1, final org.joda.time.b_2 when2) {
            showDeleteRangeDialog(when1.c(), when2.c());
          }
        });

    // Shown through the activity's fragment manager under the tag "delete-interval-picker".
    picker.show(getActivity().getFragmentManager(), "delete-interval-picker");
  }

  /**
   * Reuses the delete-all title and message; only the intent differs. The two bounds are captured
   * by the OK listener and passed to createDeleteRangeIntent unchanged.
   */
  public void showDeleteRangeDialog(final long rangeStartMillis, final long rangeEndMillis) {
    final String okay = getString(android.R.string.ok);
    final String cancel = getString(android.R.string.cancel);
    final Activity activity = getActivity();
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.preference_profile_delete_data_title)
        .setMessage(R.string.dialog_delete_all_data_message)
        .setCancelable(false)
        .setPositiveButton(okay, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            AnalyticsTracker.getInstance(getActivity()).trackDeleteRangeConfirmed(getActivity());
            startActivityForResult(
                DeleteDataActivity.createDeleteRangeIntent(getActivity(), rangeStartMillis, rangeEndMillis),
                DELETE_DATA_RESULT_CODE
            );

          }
        })
        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
          }
        })
        .create();
    dialog.show();
  }

  // PRIVATE //////////////////////////////////////////////////////////////////

  private void registerPreference(Preference pref) {
  }

  private void onDeleteDrinksPreference(Preference pref) {
  }

  private void onDeleteLogsByDatePreference(Preference pref) {
  }

}
