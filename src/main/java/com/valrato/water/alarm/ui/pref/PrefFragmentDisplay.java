/*
 * Lets the user choose the app theme and the widget theme and toggle the widget's transparent
 * background, storing each choice in AppComponent. Theme value 10 is labelled light, 20 dark, and
 * anything else system; 30 is written for the system option. toThemeOptionIndex and
 * fromThemeOptionIndex map between these values and dialog rows 0 to 2. Every theme change saves
 * the value, rebuilds the notification with force update, and refreshes the affected summaries.
 * App theme changes finish with ConfigLoader.applyNightMode.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.store.AchievementStore;
import com.valrato.water.alarm.data.store.AppComponent;
import com.valrato.water.alarm.util.ConfigLoader;
import com.valrato.water.alarm.util.ErrorReporter;
import com.valrato.water.alarm.util.NotificationHelper;

import java.util.List;

public class PrefFragmentDisplay extends BasePrefPreferenceFragment {

  public static Fragment newInstance() {
    return newInstance(null, null);
  }

  public static Fragment newInstance(String caller, Boolean requestLegacyPermissions) {
    BasePrefPreferenceFragment fragment = new PrefFragmentDisplay();
    fragment.putArguments(caller, requestLegacyPermissions);
    return fragment;
  }

  @Override public String getTitle() {
    return getString(R.string.preference_root_display_title);
  }

  @Override public void handleIntent(Intent intent) {
    //no-op
  }

  /**
   * The app-theme and widget-theme keys open a single-choice dialog. Every other key returns
   * false.
   */
  @Override public boolean onPreferenceClicked(@NonNull String preferenceKey, @NonNull Preference preference) {
    if (preferenceKey.equals(getString(R.string.preference_display_app_theme_key))) {
      buildAppThemeDialog().show();
      return true;

    } else if (preferenceKey.equals(getString(R.string.preference_display_app_widget_theme_key))) {
      buildWidgetThemeDialog().show();
      return true;

    } else {
      return false;
    }
  }

  /**
   * For the widget-theme key, checked maps to 20 and unchecked to 10, so this path never stores
   * the system value 30. The transparency change is bracketed by begin and end analytics calls
   * around saving, re-syncing the box from the stored value and refreshing the notification.
   */
  @Override protected boolean onCheckBoxChanged(@NonNull String preferenceKey, @NonNull CheckBoxPreference preference, boolean checked) {
    if (preferenceKey.equals(getString(R.string.preference_display_app_widget_theme_key))) {
      applyWidgetTheme(checked ? 20 : 10);
    } else if (preferenceKey.equals(getString(R.string.preference_display_app_widget_trans_background_key))) {
      PrefAnalytics.beginTransparencyChange();
      AppComponent.from(getActivity()).setTransparentBackground(checked);
      syncTransparentBackground(preference);
      new NotificationHelper.NotificationBuilder()
          .setForceUpdate(true)
          .build()
          .show(getActivity(), AchievementStore.getInstance());
      PrefAnalytics.endTransparencyChange();
    } else if (preferenceKey.equals(getString(R.string.preference_display_app_notification_theme_key))) {
      // the notification theme checkbox is not applied here
    }
    return false;
  }

  /**
   * Checked stores theme 20 and unchecked stores 10.
   */
  @Override protected boolean onSwitchChanged(@NonNull String preferenceKey, @NonNull SwitchPreference preference, boolean checked) {
    if (preferenceKey.equals(getString(R.string.preference_display_app_theme_key))) {
      applyAppTheme(checked ? 20 : 10);
    }
    return false;
  }

  /**
   * Each known key refreshes its summary or check from AppComponent. The notification-theme box
   * shows checked only when the stored theme is 20.
   */
  @Override public void bindPreference(@NonNull String preferenceKey, @NonNull Preference preference) {
    if (preferenceKey.equals(getString(R.string.preference_display_app_theme_key))) {
      registerPreference(preference);
    } else if (preferenceKey.equals(getString(R.string.preference_display_app_widget_theme_key))) {
      updateWidgetThemeSummary(preference);
    } else if (preferenceKey.equals(getString(R.string.preference_display_app_widget_trans_background_key))) {
      syncTransparentBackground(preference);
    } else if (preferenceKey.equals(getString(R.string.preference_display_app_notification_theme_key))) {
      syncNotificationTheme(preference);
    }

  }

  private void registerPreference(Preference preference) {
    preference.setSummary(
        themeLabel(AppComponent.from(getActivity()).getAppTheme())
    );
  }

  private void updateWidgetThemeSummary(Preference preference) {
    preference.setSummary(themeLabel(AppComponent.from(getActivity()).getWidgetTheme(getActivity())));
  }

  /**
   * The cast assumes this key always belongs to a CheckBoxPreference.
   */
  private void syncTransparentBackground(Preference preference) {
    ((CheckBoxPreference) preference).setChecked(
        AppComponent.from(getActivity()).isTransparentBackground()
    );
  }

  private void syncNotificationTheme(Preference preference) {
    int theme = AppComponent.from(getActivity()).getNotificationTheme(getActivity());
    ((CheckBoxPreference) preference).setChecked(theme == 20);
  }

  /**
   * The current theme is read once, when the dialog is built. Example: a stored 30 preselects row
   * 2. Picking row 1 gives 20, which differs, so applyAppTheme(20) runs. Picking the preselected
   * row only dismisses.
   */
  private AlertDialog buildAppThemeDialog() {
    final int currentTheme = AppComponent.from(getActivity()).getAppTheme();

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.preference_root_display_app_theme_option_title)
        .setCancelable(true)
        .setSingleChoiceItems(
            new String[] {
                getString(R.string.preference_root_display_app_theme_option_light),
                getString(R.string.preference_root_display_app_theme_option_dark),
                getString(R.string.preference_root_display_app_theme_option_system)
            },
            toThemeOptionIndex(currentTheme),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(final DialogInterface dialog, final int which) {
                int selectedTheme = fromThemeOptionIndex(which);
                if (selectedTheme != currentTheme) {
                  applyAppTheme(selectedTheme);
                }
                dialog.dismiss();
              }
            }
        )
        .setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener() {
              @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
              }
            }
        ).create();
  }

  /**
   * Same rows, title and same-value check as the app theme dialog, but reads and applies the
   * widget theme.
   */
  private AlertDialog buildWidgetThemeDialog() {
    final int currentWidgetTheme = AppComponent.from(getActivity()).getWidgetTheme(getActivity());

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.preference_root_display_app_theme_option_title)
        .setCancelable(true)
        .setSingleChoiceItems(
            new String[] {
                getString(R.string.preference_root_display_app_theme_option_light),
                getString(R.string.preference_root_display_app_theme_option_dark),
                getString(R.string.preference_root_display_app_theme_option_system)
            },
            toThemeOptionIndex(currentWidgetTheme),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(final DialogInterface dialog, final int which) {
                int selectedTheme = fromThemeOptionIndex(which);
                if (selectedTheme != currentWidgetTheme) {
                  applyWidgetTheme(selectedTheme);
                }
                dialog.dismiss();
              }
            }
        )
        .setNegativeButton(android.R.string.cancel,
        new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
          }
        }
        ).create();
  }

  /**
   * Any value other than 10 or 20, including 30, gets the system label.
   */
  private String themeLabel(int appTheme) {
    if (appTheme == 20) {
      return getString(R.string.preference_root_display_app_theme_option_dark);
    } else if (appTheme == 10) {
      return getString(R.string.preference_root_display_app_theme_option_light);
    } else {
      return getString(R.string.preference_root_display_app_theme_option_system);
    }
  }

  /**
   * Order: save the theme, refresh the notification, log, refresh the summaries, then apply night
   * mode last. Exceptions from the summary refresh, such as when a preference is not found, are
   * reported rather than thrown, so night mode is still applied.
   */
  private void applyAppTheme(int appTheme) {
    AppComponent.from(getActivity()).setAppTheme(appTheme);
    new NotificationHelper.NotificationBuilder()
        .setForceUpdate(true)
        .build()
        .show(getActivity(), AchievementStore.getInstance());
    PrefAnalytics.logAppThemeChanged();

    try {
      registerPreference(findPreference(getString(R.string.preference_display_app_theme_key)));
      updateWidgetThemeSummary(findPreference(getString(R.string.preference_display_app_widget_theme_key)));
    } catch (Exception ex) {
      ErrorReporter.report(ex);
    }

    ConfigLoader.applyNightMode(appTheme);
  }

  /**
   * Unlike applyAppTheme, this logs nothing and leaves night mode unchanged.
   */
  private void applyWidgetTheme(int widgetTheme) {
    AppComponent.from(getActivity()).setWidgetTheme(widgetTheme);
    new NotificationHelper.NotificationBuilder()
        .setForceUpdate(true)
        .build()
        .show(getActivity(), AchievementStore.getInstance());

    try {
      updateWidgetThemeSummary(findPreference(getString(R.string.preference_display_app_widget_theme_key)));
    } catch (Exception ex) {
      ErrorReporter.report(ex);
    }
  }

  /**
   * 10 maps to row 0 and 20 to row 1. Any other value, including 30, maps to row 2.
   */
  private static int toThemeOptionIndex(int appTheme) {
    switch (appTheme) {
      case 10:
        return 0;
      case 20:
        return 1;
      default:
        return 2;
    }
  }

  /**
   * Row 0 gives 10 and row 1 gives 20. Row 2, or any index outside 0 to 2, gives 30.
   */
  private static int fromThemeOptionIndex(int optionIndex) {
    switch (optionIndex) {
      case 0:
        return 10;
      case 1:
        return 20;
      case 2:
      default:
        return 30;
    }
  }

  @Override public int getPreferencesResource() {
    return R.xml.pref_display;
  }

  @Override public List<Preference> createExtraPreferences() {
    return null;
  }

  @Override public String getFragmentKey() {
    return "PrefFragmentDisplay";
  }

  @Override public String getParentFragmentName() {
    return "PrefFragmentRoot";
  }
}
