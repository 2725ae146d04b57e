/*
 * Serves the sound and notification settings screen: it fills in preference summaries from stored
 * settings and reacts to clicks and value changes. The ringtone path, the custom-sound flag and
 * the LED colour index are kept in sync across three places: AppComponent for local sound state,
 * AchievementStore settings for reading values, and DatabaseRefs for writing the LED choice. The
 * ringtone summary depends on both the stored path and the custom-sound flag, so every handler
 * that changes either one redraws that summary. A database snapshot keyed "noti" rebuilds the
 * shown notification quietly.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.DatabaseRefs;
import com.valrato.water.alarm.data.local.AchievementStore;
import com.valrato.water.alarm.data.local.AppComponent;
import com.valrato.water.alarm.share.model.settings.SafeSettingsReader;
import com.valrato.water.alarm.share.util.ColorUtils;
import com.valrato.water.alarm.share.util.IdUtils;
import com.valrato.water.alarm.util.IntentUtils;
import com.valrato.water.alarm.util.NotificationHelper;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public class PrefFragmentSoundAndNotification extends BasePrefPreferenceFragment {

    /**
     * Same as newInstanceWithArgs with no highlight key and no focus request.
     */
    public static Fragment newInstance() {
        return newInstanceWithArgs(null, null);
    }

    /**
     * Both arguments may be null; they are handed unchanged to putArguments on the new fragment.
     */
    public static Fragment newInstanceWithArgs(String highlightKey, Boolean requestFocus) {
        final BasePrefPreferenceFragment fragment = new PrefFragmentSoundAndNotification();
        fragment.putArguments(highlightKey, requestFocus);
        return fragment;
    }

    @Override
    protected void onPreferenceRegistered(String key, Preference preference) {
        // When no ringtone path is stored yet, this saves the system default notification URI as
        // the path, so later reads find a real sound instead of an empty value. A null default
        // URI, or one whose string is empty, leaves the stored path untouched.
        if (key.equals(getString(R.string.ring_tone_path_pref_key))) {
            final String ringtonePath = AppComponent.getInstance(getActivity()).getRingtonePath();
            if (TextUtils.isEmpty(ringtonePath)) {
                final Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (defaultUri != null && !TextUtils.isEmpty(defaultUri.toString())) {
                    final String path = defaultUri.toString();
                    AppComponent.getInstance(getActivity()).setRingtonePath(path);
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.preference_root_sound_notification_title);
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.pref_sound_and_notification;
    }

    @Override
    public List<Preference> createExtraPreferences() {
        return null;
    }

    @Override
    public void bindPreference(String key, Preference preference) {
        // Dispatches on the preference key to fill in its summary or checkbox state. Keys that
        // match no branch are left as the XML defines them.
        if (key.equals(getString(R.string.use_reminder_pref_key))) {
            registerPreference(preference);
        } else if (key.equals(getString(R.string.show_tips_pref_key))) {
            updateTipsSummary(preference);
        } else if (key.equals(getString(R.string.show_actions_pref_key))) {
            updateActionsSummary(preference);
        } else if (key.equals(getString(R.string.led_color_selected_pos_pref_key))) {
            // The LED colour, repeat count and delay summaries are written only after the store is
            // initialized; otherwise they keep their XML summaries.
            if (AchievementStore.isInitialized()) {
                final int ledColorSelectedPosition = SafeSettingsReader.
                        getLedColorSelectedPositionSafely(AchievementStore.getInstance().getSettings());
                setLedColorSummary(preference, ledColorSelectedPosition);
            }
        } else if (key.equals(getString(R.string.show_status_info_pref_key))) {
            updateStatusInfoSummary(preference);
        } else if (key.equals(getString(R.string.mute_reminder_pref_key))) {
            updateMuteSummary(preference);
        } else if (key.equals(getString(R.string.use_custom_sound_pref_key))) {
            updateCustomSoundCheckbox((CheckBoxPreference) preference);
        } else if (key.equals(getString(R.string.ring_tone_path_pref_key))) {
            // The path passed here may be the default that onPreferenceRegistered stored.
            updateRingtoneSummary(preference, AppComponent.getInstance(getActivity()).getRingtonePath());
        } else if (key.equals(getString(R.string.do_vibrate_pref_key))) {
            updateVibrateSummary(preference);
        } else if (key.equals(getString(R.string.show_popup_pref_key))) {
            updatePopupSummary(preference);
        } else if (key.equals(getString(R.string.remind_repeat_count_pref_key))) {
            if (AchievementStore.isInitialized()) {
                final int reminderRepeatCount = SafeSettingsReader.
                        getReminderRepeatCountSafely(AchievementStore.getInstance().getSettings());
                setRepeatCountSummary(preference, reminderRepeatCount);
            }
        } else if (key.equals(getString(R.string.remind_delay_pref_key))) {
            if (AchievementStore.isInitialized()) {
                final int remindDelayMillis = SafeSettingsReader.
                        getRemindDelaySafely(AchievementStore.getInstance().getSettings());
                setDelaySummary(preference, remindDelayMillis);
            }
        }
    }

    private void updatePopupSummary(Preference preference) {

    }

    private void updateVibrateSummary(Preference preference) {

    }

    private void updateMuteSummary(Preference preference) {

    }

    private void updateStatusInfoSummary(Preference preference) {

    }

    private void updateActionsSummary(Preference preference) {

    }

    private void updateTipsSummary(Preference preference) {

    }

    private void registerPreference(Preference preference) {
    }

    @Override
    public boolean onPreferenceClicked(String key, Preference preference) {
        // Returns true for each key this fragment handles and false for any other key. Most
        // branches do nothing beyond returning true.
        if (key.equals(getString(R.string.use_reminder_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.show_tips_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.show_actions_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.led_color_selected_pos_pref_key))) {
            // Shows a single-choice list of LED colours with the stored index pre-selected.
            final String title = getString(R.string.preference_notification_led_color_title);
            final int ledColorSelectedPosition = SafeSettingsReader.
                    getLedColorSelectedPositionSafely(
                            AchievementStore.getInstance().getSettings());

            new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setCancelable(true)
                    .setSingleChoiceItems(getResources().getTextArray(R.array.led_color_array),
                            ledColorSelectedPosition, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The tapped index is written under the "led" child of the
                                    // notification settings, and the summary is updated at once
                                    // instead of waiting for the database to echo the change back.
                                    DatabaseRefs.getNotificationSettingsRef()
                                            .child("led").setValue(i);
                                    final Preference pref = findPreference(getString(R.string.led_color_selected_pos_pref_key));
                                    setLedColorSummary(pref, i);
                                    dialogInterface.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create()
                    .show();
            return true;
        } else if (key.equals(getString(R.string.show_status_info_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.mute_reminder_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.use_custom_sound_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.ring_tone_path_pref_key))) {
            // Tapping the ringtone row turns custom sound on if it is off and refreshes the
            // checkbox, so the checkbox matches the stored flag while a sound is being picked.
            if (!AppComponent.getInstance(getActivity()).isCustomSoundEnabled()) {
                AppComponent.getInstance(getActivity()).setCustomSoundEnabled(true);
                final Preference preference1 = findPreference(getString(R.string.use_custom_sound_pref_key));
                updateCustomSoundCheckbox((CheckBoxPreference) preference1);
            }
            return true;
        } else if (key.equals(getString(R.string.do_vibrate_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.show_popup_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.remind_repeat_count_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.remind_delay_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.manage_notifications_pref_key))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentUtils.prepareNotificationChannel(getActivity());

            final Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            // Opens the system settings page for the "drink-notification" channel of this app.
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "drink-notification");
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            startActivity(intent);

            return true;
        }
        return false;
    }

    private void updateCustomSoundCheckbox(CheckBoxPreference preference) {
        // The summary text is passed through ColorUtils.toStyledText before display. The checked
        // state always comes from AppComponent, not from the preference's own stored value.
        preference.setSummary(ColorUtils.toStyledText(getString(R.string.preference_notification_custom_sound_summary)));
        preference.setChecked(AppComponent.getInstance(getActivity()).isCustomSoundEnabled());
    }

    @Override
    protected boolean onRingtoneChanged(String key, RingtonePreference preference, String newValue) {
        if (key.equals(getString(R.string.ring_tone_path_pref_key))) {
            // Marks the ringtone as changed before redrawing the summary with the newly picked
            // value.
            AppComponent.getInstance(getActivity()).markRingtoneChanged();
            updateRingtoneSummary(preference, newValue);
            return true;
        }

        return false;
    }

    @Override
    protected boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean newValue) {
        if (key.equals(getString(R.string.use_custom_sound_pref_key))) {
            // The flag is saved first, because updateRingtoneSummary reads it. With custom sound
            // off the ringtone row shows the app name; with it on, the stored ringtone's name.
            AppComponent.getInstance(getActivity()).setCustomSoundEnabled(newValue);
            final Preference preference1 = findPreference(getString(R.string.ring_tone_path_pref_key));
            final String ringToneName = AppComponent.getInstance(getActivity()).getRingtonePath();
            updateRingtoneSummary(preference1, ringToneName);
            return true;
        }
        return false;
    }

    private void setLedColorSummary(Preference pref, int position) {
        String ledColorSummary;

        try {
            // If the position is outside the colour array, for example -1 or the array length, the
            // indexing throws and the summary falls back to the blue colour string.
            ledColorSummary = getResources().getTextArray(R.array.led_color_array)[position].toString();
        } catch (Exception ex) {
            ledColorSummary = getString(R.string.color_blue);
        }
        pref.setSummary(ledColorSummary);
    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentSoundAndNotification";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentRoot";
    }

    @Override
    public void onDataSnapshot(DataSnapshot dataSnapshot) {
        // A null snapshot, or one whose key is not "noti", is ignored. A change to the "noti" node
        // rebuilds the notification with refresh and quiet set, then reports the settings change
        // to analytics.
        if (dataSnapshot != null) {
            final String key = dataSnapshot.getKey();
            if (IdUtils.isEqual(key, "noti")) {
                final NotificationHelper.NotificationBuilder notificationBuilder = new
                        NotificationHelper.NotificationBuilder();
                final NotificationHelper notificationHelper = notificationBuilder
                        .setRefresh(true).setQuiet(true).build();
                notificationHelper.show(getActivity());
                PrefAnalytics.onNotificationSettingsChanged();
            }
        }
    }

    /**
     * Picks the summary in this order. With custom sound off, the summary is the app name. With an
     * empty value or "-1", it is the silent label. If the URI cannot be resolved to a ringtone, or
     * its title cannot be read, the summary is null. Otherwise the summary is the ringtone's
     * title.
     */
    private void updateRingtoneSummary(Preference preference, String newValue) {
        String summary = null;
        boolean changeDefValue = false;
        if (!AppComponent.getInstance(getActivity()).isCustomSoundEnabled()) {
            summary = getString(R.string.app_name);
        } else {
            // For example, the value "-1" shows the silent label, and the default value is not
            // changed.
            if (TextUtils.isEmpty(newValue) || newValue.equals("-1")) {
                summary = getString(R.string.ringtone_silent);
            } else {
                Ringtone ringtone = null;
                try {
                    ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(newValue));
                } catch (Exception ex) {

                }

                if (ringtone != null) {
                    changeDefValue = true;
                }

                if (ringtone == null) {
                    summary = null;
                } else {
                    try {
                        final String title = ringtone.getTitle(preference.getContext());
                        summary = title;
                    } catch (Exception ex) {
                        summary = null;
                    }
                }
            }
        }
        preference.setSummary(summary);

        // The default value is replaced only when the URI resolved to a Ringtone, even if reading
        // its title then failed.
        if (changeDefValue) {
            preference.setDefaultValue(newValue);
        }
    }

    @Override
    public void onIntentReceived(Intent intent) {

    }

    private void setRepeatCountSummary(Preference preference, int reminderRepeatCount) {
        // For example, a count of 3 shows "3 - " followed by the summary string.
        preference.setSummary(String.valueOf(reminderRepeatCount) + " - " +
                getString(R.string.preference_notification_popup_snooze_repeat_count_summary));
    }

    // The delay is stored in milliseconds and shown in minutes.
    private void setDelaySummary(Preference preference, int remindDelayMillis) {
        // Division is done in float and then cast, which truncates: 300000 ms shows "5", and 90000
        // ms (1.5 minutes) shows "1".
        preference.setSummary(String.valueOf((int) (remindDelayMillis / 60000f))
                + " - "
                + getString(R.string.preference_notification_popup_delay_time_summary));
    }
}
