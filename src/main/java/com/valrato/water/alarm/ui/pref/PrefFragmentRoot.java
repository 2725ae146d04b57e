/*
 * Builds the root settings screen: it fills each entry's summary from the current user and the
 * app-wide data store, and turns clicks into sub-screen navigation, dialogs or activities started
 * for a result. bindPreference sets each known key's summary when the screen is bound.
 * onPreferenceClicked starts child activities with request codes, and onActivityResult matches the
 * same codes to refresh the affected summaries and ask the host callback to reload. onDataSnapshot
 * reacts to profile and water-record snapshots by rebuilding notifications and summaries. Most
 * summary helpers read AchievementStore and check isInitialized first, falling back to generic
 * text before the store is ready.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.AnalyticsLogger;
import com.valrato.water.alarm.connections.ConnectionInfo;
import com.valrato.water.alarm.connections.ConnectionRegistry;
import com.valrato.water.alarm.data.FirebaseHelper;
import com.valrato.water.alarm.data.store.AchievementStore;
import com.valrato.water.alarm.model.CommunityItem;
import com.valrato.water.alarm.share.common.DrinkFormatter;
import com.valrato.water.alarm.share.common.IdUtils;
import com.valrato.water.alarm.share.common.TemperatureFormatter;
import com.valrato.water.alarm.share.common.model.DrinkRequest;
import com.valrato.water.alarm.share.model.entity.DailyTarget;
import com.valrato.water.alarm.share.model.entity.ReminderSettings;
import com.valrato.water.alarm.share.model.entity.UserProfile;
import com.valrato.water.alarm.share.model.entity.WaterRecord;
import com.valrato.water.alarm.ui.AccountActivity;
import com.valrato.water.alarm.ui.ReminderTypeActivity;
import com.valrato.water.alarm.ui.RemindingTimesActivity;
import com.valrato.water.alarm.ui.dialog.TargetDialogs;
import com.valrato.water.alarm.ui.firstuse.IntroActivity;
import com.valrato.water.alarm.ui.pro.ProActivity;
import com.valrato.water.alarm.util.ActivityUtils;
import com.valrato.water.alarm.util.AppInfo;
import com.valrato.water.alarm.util.AppStateUtils;
import com.valrato.water.alarm.util.BillingUtils;
import com.valrato.water.alarm.util.ErrorReporter;
import com.valrato.water.alarm.util.NotificationHelper;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.valrato.water.alarm.util.TextFormatter;
import com.valrato.water.alarm.util.record.DailyRecordFactory;
import com.valrato.water.alarm.util.target.TargetCalculatorBuilder;
import com.valrato.water.alarm.util.target.TargetRepository;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.util.List;

public class PrefFragmentRoot extends BasePrefPreferenceFragment {

    /**
     * Creates the fragment with no action and no target flag; both arguments pass through as null.
     */
    public static Fragment newInstance() {
        return newInstanceWithArgs(null, null);
    }

    /**
     * Stores the optional action and target flag as fragment arguments through putArguments, so
     * they are set before the fragment is attached.
     */
    public static Fragment newInstanceWithArgs(String action, Boolean hasTarget) {
        PrefFragmentRoot fragment = new PrefFragmentRoot();
        fragment.putArguments(action, hasTarget);
        return fragment;
    }

    public PrefFragmentRoot() {
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.pref_root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_title_settings);
    }

    @Override
    public String getFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void bindPreference(@NonNull String key, @NonNull Preference preference) {
        // Dispatches on the preference key and sets the matching summary, title or removal for
        // that entry. Keys not listed here keep whatever the XML resource defines. Each comparison
        // resolves a string resource, so the fragment must be attached when this runs.
        if (key.equals(getString(R.string.preference_root_profile_key))) {
            registerPreference(preference);
        } else if (key.equals(getString(R.string.default_unit_type_pref_key))) {
            updateUnitSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_daily_target_key))) {
            updateDailyTargetSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_reminding_times_key))) {
            updateRemindingTimesSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_reminder_type_key))) {
            updateReminderTypeSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_sound_notification_key))) {
            updateSoundSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_achievements_key))) {
            updateAchievementsSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_connections_key))) {
            updateConnectionsSummary(preference);
        } else if (key.equals(getString(R.string.preference_connections_forecast_key))) {
            updateForecastSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_help_key))) {
            updateHelpSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_vip_key))) {
            removeVipPreference(preference);
        } else if (key.equals(getString(R.string.preference_root_display_key))) {
            updateDisplaySummary(preference);
        } else if (key.equals(getString(R.string.preference_root_share_app_key))) {
            updateShareAppSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_feedback_key))) {
            updateFeedbackSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_more_key))) {
            updateMoreSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_community_key))) {
            updateCommunitySummary(preference);
        } else if (key.equals(getString(R.string.preference_profile_language_root_key))) {
            updateLanguageSummary(preference);
        }
    }

    @Override
    public void handleIntent(@NonNull Intent intent) {
    }

    @Override
    public List<Preference> createExtraPreferences() {
        return null;
    }

    /**
     * Derives the account entry's summary from the current Firebase user. No user gives a null
     * summary, which clears the text. An anonymous user gets the not-logged-in label. A signed-in
     * user shows the display name, or the email when the display name is null or empty.
     */
    private void registerPreference(Preference preference) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        final String title;
        if (user == null) {
            title = null;
        } else if (!user.isAnonymous()) {
            final String displayName = user.getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                title = displayName;
            } else {
                title = user.getEmail();
            }
        } else {
            title = getString(R.string.nav_header_title_not_logged_in);
        }
        preference.setSummary(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes here match the ones passed to startActivityForResult in
        // onPreferenceClicked; any code not matched falls through to the base class.
        if (requestCode == 1026 && resultCode == Activity.RESULT_OK) {
            final Preference preference = findPreference(getString(R.string.preference_root_reminder_type_key));
            updateReminderTypeSummary(preference);
        } else if (requestCode == 1028) {
            final Preference preference = findPreference(getString(R.string.preference_root_reminding_times_key));
            updateRemindingTimesSummary(preference);
            if (resultCode == Activity.RESULT_OK) {
                callback.refreshData();
            }
        } else if (requestCode == 1029 && resultCode == Activity.RESULT_OK
                && data != null) {
            // The account screen must set the profile.updated extra to true; without it an OK
            // result changes nothing here.
            if (data.getBooleanExtra("profile.updated", false)) {
                callback.refreshProfile();
                Preference preference = findPreference(getString(R.string.preference_root_profile_key));
                registerPreference(preference);
            }
        } else if (requestCode == 1014) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == Activity.RESULT_OK) {
                //user has signed in successfully
                callback.refreshData();
                callback.refreshProfile();
                Preference preference = findPreference(getString(R.string.preference_root_profile_key));
                registerPreference(preference);
            } else if (response == null) {
                //cancelled
                //nothing to do here
            } else {
                // A network failure only shows the offline toast and is not reported. Any other
                // failure is logged with its error code name and number before the generic
                // cancelled toast.
                if (response.getError() != null && response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                    Toast.makeText(getActivity(), R.string.intro_offline, Toast.LENGTH_LONG).show();
                } else {
                    final FirebaseUiException exception = response.getError();
                    if (exception != null) {
                        ErrorReporter.logMessage("sign in error: " + FirebaseHelper.getErrorCodeName(exception.getErrorCode()) + " (" + exception.getErrorCode() + ")");
                        ErrorReporter.logException(exception);
                    }
                    Toast.makeText(getActivity(), R.string.sign_in_cancelled, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 1030 && resultCode == Activity.RESULT_OK && data != null) {
            // Only a true daily.target.changed extra refreshes the target summary; an OK result
            // without it leaves the summary as it was.
            if (data.getBooleanExtra("daily.target.changed", false)) {
                updateDailyTargetSummary(findPreference(getString(R.string.preference_root_daily_target_key)));
            }
        } else if (requestCode == 23) {
            // Builds the request for the current day from the reminder settings, then parses the
            // edited water record for that day from the result intent. The resultCode is not
            // checked, so cancellation is detected only by a null record.
            final DrinkRequest request = DailyRecordFactory.create(AchievementStore.getInstance().getReminderSettings());
            final WaterRecord oldRecord = AchievementStore.getInstance().getWaterRecord();
            WaterRecord waterRecord = TargetDialogs.parseRecord(request.getDay(), data);
            if (waterRecord == null) {
                //cancelled
                return;
            } else if (waterRecord.isSame(oldRecord)) {
                //nothing to do here
                return;
            }

            // Recomputes the daily target from the stored profile data (unit system, age, weight,
            // lifestyle, pregnancy, breastfeeding) together with the new water record. The
            // previous target is passed both to the builder and to the save call.
            final DailyTarget oldTarget = AchievementStore.getInstance().getDailyTarget();
            final DailyTarget target = new TargetCalculatorBuilder(
                    request,
                    oldTarget,
                    AchievementStore.getInstance().getUnitSystem(),
                    UserProfile.getAgeSafely(AchievementStore.getInstance().getUserProfile()),
                    AchievementStore.getInstance().getWeight(),
                    AchievementStore.getInstance().getLifeStyle(),
                    waterRecord,
                    AchievementStore.getInstance().getPregnancy(),
                    AchievementStore.getInstance().getBreastfeeding())
                    .build();
            // The new target is saved before the new record; each save also receives the old value
            // it replaces.
            TargetRepository.saveDailyTarget(request, target, oldTarget);

            TargetRepository.saveWaterRecord(request, waterRecord, oldRecord);

            //analytics call
            AnalyticsLogger.logWeatherTemperature(getActivity(), BillingUtils.getTemperatureGroup(WaterRecord.getTemperatureSafely(waterRecord)));

            //analytics call
            AnalyticsLogger.logDailyTarget(getActivity(), DailyTarget.getSumAmountSafely(target, UserProfile.getUnitSafely(AchievementStore.getInstance().getUserProfile())));

            //analytics call
            AnalyticsLogger.logDailyTargetType(getActivity(), target.getSumAmountIsStatic() ? 10 : 30);

            // Weather updates are scheduled only when the new record is flagged as automatic.
            if (WaterRecord.getIsAutoSafely(waterRecord)) {
                AppStateUtils.scheduleWeatherUpdate(getActivity(), AchievementStore.getInstance().getReminderSettings());
            }

            // Reloads data through the host callback after both saves have been started.
            callback.refreshData();
        } else if (requestCode == 1046 && resultCode == Activity.RESULT_OK) {
            // Return from the upgrade screen opened for the forecast entry: the forecast summary
            // is rebuilt and data reloaded, but only on RESULT_OK.
            final Preference preference = findPreference(getString(R.string.preference_connections_forecast_key));
            updateForecastSummary(preference);
            callback.refreshData();
        } else if (requestCode == 1049) {
            //remove the VIP entry if it is no longer offered
            Preference preference = findPreference(getString(R.string.preference_root_vip_key));
            // Runs for any result code. If the state now reports VIP, the entry is removed, and
            // the reload follows either way.
            removeVipPreference(preference);
            callback.refreshData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPreferenceClicked(@NonNull String key, @NonNull Preference preference) {
        // Each branch either opens a sub-screen through the callback, shows a dialog, or starts an
        // activity whose request code is handled in onActivityResult.
        if (key.equals(getString(R.string.preference_root_profile_key))) {
            // Anonymous users are sent to the intro flow under sign-in code 1014; signed-in users
            // open the account screen under 1029. getUser() must return a user here, since
            // isAnonymous is called on it directly.
            if (AchievementStore.getInstance().getUser().isAnonymous()) {
                getActivity().startActivityForResult(IntroActivity.createIntent(getActivity()), 1014);
            } else {
                getActivity().startActivityForResult(AccountActivity.createIntent(getActivity()), 1029);
            }
            return true;
        } else if (key.equals(getString(R.string.default_unit_type_pref_key))) {
            createUnitDialog().show();
            return true;
        } else if (key.equals(getString(R.string.preference_root_daily_target_key))) {
            getActivity().startActivityForResult(
                    PrefActivityCurrentTarget.createIntent(getActivity()), 1030);
            return true;
        } else if (key.equals(getString(R.string.preference_root_reminding_times_key))) {
            getActivity().startActivityForResult(
                    RemindingTimesActivity.createIntent(getActivity(), 100),
                    1028);
            return true;
        } else if (key.equals(getString(R.string.preference_root_reminder_type_key))) {
            getActivity().startActivityForResult(
                    ReminderTypeActivity.createIntent(getActivity(), 100),
                    1026);
            return true;
        } else if (key.equals(getString(R.string.preference_root_sound_notification_key))) {
            callback.navigateTo(PrefFragmentSoundAndNotification.newInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_root_promotion_code_key))) {
            callback.navigateTo(PrefFragmentPromoCode.newInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_root_achievements_key))) {
            // Opens the achievements sub-screen through the host callback.
            callback.navigateTo(PrefFragmentAchievements.newInstance());
        } else if (key.equals(getString(R.string.preference_root_connections_key))) {
            callback.navigateTo(PrefFragmentConnections.newInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_connections_forecast_key))) {
            // Non-pro users are sent to the upgrade screen under code 1046, and the forecast
            // summary is rebuilt when it returns OK. Pro users get the weather setup dialog
            // directly.
            if (!AchievementStore.getInstance().isPro()) {
                getActivity().startActivityForResult(
                        ProActivity.createIntent(getActivity(), 4, 100),
                        1046);
            } else {
                showWeatherSetupDialog();
            }
            return true;
        } else if (key.equals(getString(R.string.preference_root_help_key))) {
            callback.navigateTo(PrefFragmentHelp.createDefault());
            return true;
        } else if (key.equals(getString(R.string.preference_root_vip_key))) {
            // Opens the upgrade screen under code 1049, whose result decides in onActivityResult
            // whether this entry is removed.
            getActivity().startActivityForResult(
                    ProActivity.createIntent(getActivity(), 10, 100),
                    1049);
        } else if (key.equals(getString(R.string.preference_root_display_key))) {
            // Opens the display settings sub-screen through the host callback.
            callback.navigateTo(PrefFragmentDisplay.newInstance());
        } else if (key.equals(getString(R.string.preference_root_share_app_key))) {
            // Starts the share intent without a request code, so no result comes back here.
            startActivity(AppInfo.createShareIntent(getActivity()));
            return true;
        } else if (key.equals(getString(R.string.preference_root_feedback_key))) {
            // Feedback is sent only when isNetworkAvailable returns true; either way the click
            // counts as handled.
            if (ActivityUtils.isNetworkAvailable((FragmentActivity) getActivity())) {
                SnackbarUtils.sendFeedback(
                        getActivity(),
                        AchievementStore.getInstance().getUser(),
                        AchievementStore.getInstance().isPro(),
                        AchievementStore.getInstance().getPurchaseStatus());
            }
            return true;
        } else if (key.equals(getString(R.string.preference_root_more_key))) {
            // Uses the same default help screen as the help entry.
            callback.navigateTo(PrefFragmentHelp.createDefault());
            return true;
        } else if (key.equals(getString(R.string.preference_root_community_key))) {
            // Shows the community links dialog, which is rebuilt on each click.
            createCommunityDialog().show();
            return true;
        } else if (key.equals(getString(R.string.preference_profile_language_root_key))) {
            callback.navigateTo(PrefFragmentTranslation.newInstance());
            return true;
        }

        return false;
    }

    /**
     * Unit system 2 shows the US label and ounce icon. Every other value, and an uninitialized
     * store, shows the metric label and liter icon.
     */
    private void updateUnitSummary(Preference preference) {
        if (AchievementStore.isInitialized()
                && AchievementStore.getInstance().getUnitSystem() == 2) {
            preference.setSummary(getString(R.string.unit_us));
            preference.setIcon(R.drawable.ic_unit_oz_24dp);
        } else {
            preference.setSummary(getString(R.string.unit_metric));
            preference.setIcon(R.drawable.ic_unit_liter_24dp);
        }
    }

    /**
     * Before the store is ready the entry shows the setup prompt. Afterwards it shows the
     * formatted target amount in the user's unit system, followed in parentheses by the weight,
     * lifestyle and weather labels, for example the amount then "(weight, lifestyle, weather)" in
     * the current language.
     */
    private void updateDailyTargetSummary(Preference preference) {
        if (!AchievementStore.isInitialized()) {
            preference.setSummary(R.string.daily_target_and_body_data_setup_title);
        } else {
            final DrinkFormatter formatter = new DrinkFormatter(AchievementStore.getInstance().getUnitSystem());
            preference.setSummary(
                    formatter.format(AchievementStore.getInstance().getDailyTargetAmount())
                            + " (" + getString(R.string.daily_target_setup_weight_title)
                            + ", " + getString(R.string.daily_target_setup_lifestyle_title)
                            + ", " + getString(R.string.daily_target_setup_weather_title) + ")");
        }
    }

    /**
     * Intentionally left without a summary; the callers in bindPreference and onActivityResult
     * still pass the entry here.
     */
    private void updateRemindingTimesSummary(final Preference preference) {
    }

    /**
     * Before the store is ready the summary lists both reminder modes, separated by a slash.
     */
    private void updateReminderTypeSummary(Preference preference) {
        if (!AchievementStore.isInitialized()) {
            preference.setSummary(getString(R.string.reminder_type_button_interval_title)
                    + "/" + getString(R.string.reminder_type_button_smart_title));
        } else {
            StringBuilder summary = new StringBuilder();

            final ReminderSettings reminderSettings = AchievementStore.getInstance().getReminderSettings();
            final Integer reminderType = ReminderSettings.getReminderTypeSafely(reminderSettings);
            // Type 2 is shown as the interval label plus the interval duration, and type 1 as the
            // smart label plus the amount formatted in the user's unit system. Any other type
            // leaves the builder empty, so the summary becomes an empty string.
            if (reminderType == 2) {
                summary.append(getString(R.string.reminder_type_button_interval_title));
                summary.append(" - ");
                summary.append(TextFormatter.formatDuration(
                        ReminderSettings.getIntervalMillisSafely(reminderSettings)));
            } else if (reminderType == 1) {
                summary.append(getString(R.string.reminder_type_button_smart_title));
                summary.append(" - ");
                summary.append(DrinkFormatter.forUnit(AchievementStore.getInstance().getUnitSystem())
                        .format(AchievementStore.getInstance().getSmartReminderAmount()));
            }

            preference.setSummary(summary.toString());
        }
    }

    private void updateSoundSummary(final Preference preference) {
    }

    /**
     * Joins the popup and reset labels with a literal ellipsis as a fixed preview, giving the two
     * labels followed by "...".
     */
    private void updateAchievementsSummary(Preference preference) {
        String[] options = {
                getString(R.string.achievements_show_popup_title),
                getString(R.string.action_reset),
                "..."
        };
        preference.setSummary(options[0] + ", " + options[1] + ", " + options[2]);
    }

    /**
     * Joins the display names of the registered connections with ", " and no trailing separator.
     * Two connections A and B give "A, B"; an empty list gives an empty summary.
     */
    private void updateConnectionsSummary(Preference preference) {
        StringBuilder summary = new StringBuilder();
        final List<ConnectionInfo> infoList = ConnectionRegistry.getConnections();
        for (int i = 0; i < infoList.size(); i++) {
            summary.append(infoList.get(i).getDisplayName());
            if (i < infoList.size() - 1) {
                summary.append(", ");
            }
        }
        preference.setSummary(summary.toString());
    }

    /**
     * Non-pro users, or an uninitialized store, keep the pro feature description.
     */
    private void updateForecastSummary(Preference preference) {
        String summary = getString(R.string.get_pro_feature_weather_desc);
        if (AchievementStore.isInitialized()
                && AchievementStore.getInstance().isPro()) {
            final WaterRecord waterRecord = AchievementStore.getInstance().getWaterRecord();
            // For pro users, weather shows only when the stored record has a temperature, a
            // location and the automatic flag. The temperature is formatted in the user's unit
            // system, and " - " plus the place name is appended when the place name is not empty;
            // otherwise the turned-off label is shown.
            if (waterRecord != null && waterRecord.getTemperature() != null && waterRecord.hasLocation()
                    && WaterRecord.getIsAutoSafely(waterRecord)) {
                summary = TemperatureFormatter.format(
                        waterRecord.getTemperature(),
                        AchievementStore.getInstance().getUnitSystem(),
                        true);
                if (!TextUtils.isEmpty(waterRecord.getPlaceName())) {
                    summary += " - " + waterRecord.getPlaceName();
                }
            } else {
                summary = getString(R.string.reminding_times_turned_off_title);
            }
        }
        preference.setSummary(summary);
    }

    private void updateHelpSummary(Preference preference) {
    }

    /**
     * Removes the VIP entry from the about category once the state reports VIP. After removal,
     * findPreference returns null, so later calls skip the removal. The about category must exist
     * in the XML resource, since it is cast and used without a null check.
     */
    private void removeVipPreference(Preference preference) {
        if (null != preference && AchievementStore.getState().isVip()) {
            final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.preference_root_about_category_key));
            category.removePreference(preference);
        }
    }

    /**
     * A fixed preview of two display options followed by an ellipsis.
     */
    private void updateDisplaySummary(Preference preference) {
        preference.setSummary(getString(R.string.preference_root_display_app_theme_title) + ", "
                + getString(R.string.preference_root_display_app_widget_transparent_background_title) + ", ...");
    }

    /**
     * Sets the title rather than the summary, with the text supplied by SnackbarUtils for the
     * hosting activity.
     */
    private void updateShareAppSummary(Preference preference) {
        preference.setTitle(SnackbarUtils.getShareAppTitle(getActivity()));
    }

    private void updateFeedbackSummary(Preference preference) {
    }

    private void updateMoreSummary(Preference preference) {
    }

    private void updateLanguageSummary(Preference preference) {
        preference.setSummary(AppInfo.getLanguageName());
    }

    private void updateCommunitySummary(Preference preference) {
        // A fixed, untranslated preview of the community channels.
        preference.setSummary("Instagram, Facebook, Twitter, ...");
    }

    /**
     * Builds a list dialog of four community entries. The position clicked in the list selects
     * which link helper opens, so the order of the items array must stay in step with the cases in
     * the click listener.
     */
    private AlertDialog createCommunityDialog() {
        final CommunityItem[] items = {
                new CommunityItem("Twitter", R.drawable.ic_twitter_colored_24dp),
                new CommunityItem("Facebook", R.drawable.ic_facebook_colored_24dp),
                new CommunityItem("Instagram", R.drawable.ic_instagram_colored_24dp),
                new CommunityItem("Google Play Store", R.drawable.ic_play_store_colored_24dp)
        };
        ArrayAdapter<CommunityItem> adapter =
                new ArrayAdapter<CommunityItem>(getActivity(),
                        R.layout.dialog_item_community, R.id.text, items) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The base adapter inflates the row and fills R.id.text from the item's
                        // toString(). The text is then overwritten with the item's title and the
                        // icon view is set, so the row layout must contain both R.id.text and
                        // R.id.icon.
                        View view = super.getView(position, convertView, parent);

                        TextView textView = (TextView) view.findViewById(R.id.text);
                        textView.setText(items[position].title);

                        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
                        iconView.setImageResource(items[position].iconRes);

                        return view;
                    }
                };
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rssPlaceholderInstagramTitle)
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the index into the items array: 0 to 3 follow the array order.
                        switch (which) {
                            case 0:
                                SnackbarUtils.openTwitter(getActivity());
                                break;
                            case 1:
                                SnackbarUtils.openFacebook(getActivity());
                                break;
                            case 2:
                                SnackbarUtils.openInstagram(getActivity());
                                break;
                            case 3:
                                SnackbarUtils.openPlayStore(getActivity());
                                break;
                            case 4:
                                SnackbarUtils.openPlayStore(getActivity());
                                break;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only dismisses the dialog; nothing is opened.
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    /**
     * Maps the stored unit system to a list position: unit 2 is position 1, anything else is
     * position 0. A click maps back the same way, so position 1 gives 2 and position 0 gives 1.
     */
    private AlertDialog createUnitDialog() {
        final int currentUnit = AchievementStore.getInstance().getUnitSystem();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.preference_profile_unit_system_title)
                .setCancelable(true)
                .setSingleChoiceItems(R.array.unitOptions, currentUnit == 2 ? 1 : 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        int newUnit = which == 1 ? 2 : 1;
                        // Picking the current unit only closes the dialog. A different unit
                        // reloads data, writes the new value to the profile and logs it. The unit
                        // summary is not changed here but in onDataSnapshot when a profile
                        // snapshot arrives.
                        if (newUnit != currentUnit) {
                            callback.refreshData();
                            saveUnitSystem(newUnit);

                            //analytics call
                            AnalyticsLogger.logUnitSystem(((AlertDialog) dialog).getContext(), newUnit);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

    }

    /**
     * Writes the numeric unit system (1 or 2 from createUnitDialog) to the unit child of the
     * current user's profile node.
     */
    private void saveUnitSystem(final int unitSystem) {
        //save unit type to the profile
        DatabaseReference profRef = FirebaseHelper.getProfileReference();
        profRef.child("unit").setValue(unitSystem);
    }

    /**
     * Opens the weather setup dialog for the current day. It is reached only for pro users, from
     * the forecast click. getDailyTarget() must be non-null. The stored record's temperature,
     * humidity, icon, place and coordinates are passed through, or null for each when there is no
     * record.
     */
    private void showWeatherSetupDialog() {
        final WaterRecord waterRecord = AchievementStore.getInstance().getWaterRecord();
        DialogFragment dialog = TargetDialogs.createWeatherSetupDialog(
                DailyRecordFactory
                        .create(AchievementStore.getInstance().getReminderSettings())
                        .getDay().getDate(),
                AchievementStore.getInstance().getUnitSystem(),
                AchievementStore.getInstance().getDailyTarget().getWeightAndAgeAmount(-1L),
                AchievementStore.getInstance().getDailyTarget().getWeatherIsStatic(),
                AchievementStore.getInstance().isPro(),
                WaterRecord.getTemperatureSafely(waterRecord),
                waterRecord == null ? null : waterRecord.getHumidity(),
                waterRecord == null ? null : waterRecord.getIconName(),
                waterRecord == null ? null : waterRecord.getPlaceName(),
                waterRecord == null ? null : waterRecord.getLatitude(),
                waterRecord == null ? null : waterRecord.getLongitude(),
                true
        );
        // The host activity must be an AppCompatActivity, since its support fragment manager is
        // used to show the dialog under a fixed tag.
        dialog.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "daily_target_setup_weather");
    }

    @Override
    public void onDataSnapshot(DataSnapshot snapshot) {
        // Snapshots that are null or have an empty key are ignored. Otherwise the key decides
        // whether the profile or the water-record summaries are refreshed.
        if (snapshot == null || TextUtils.isEmpty(snapshot.getKey())) {
            //nothing to do here
        } else if (IdUtils.matches(snapshot.getKey(), "prof")) {
            // A profile change rebuilds the notification, reminders, widgets and shortcuts, then
            // refreshes the unit summary, which may have just changed.
            new NotificationHelper.NotificationBuilder()
                    .setUpdateNotification(true)
                    .setUpdateReminders(true)
                    .setUpdateWidgets(true)
                    .setUpdateShortcuts(true)
                    .build()
                    .apply(getActivity());

            updateUnitSummary(findPreference(getString(R.string.default_unit_type_pref_key)));
        } else if (IdUtils.matches(snapshot.getKey(), "wtr")) {
            // A water-record change triggers the same rebuild. It then refreshes the forecast and
            // daily target summaries, both of which depend on the record.
            new NotificationHelper.NotificationBuilder()
                    .setUpdateNotification(true)
                    .setUpdateReminders(true)
                    .setUpdateWidgets(true)
                    .setUpdateShortcuts(true)
                    .build().apply(getActivity());

            updateForecastSummary(findPreference(getString(R.string.preference_connections_forecast_key)));
            updateDailyTargetSummary(findPreference(getString(R.string.preference_root_daily_target_key)));
        }
    }
}
