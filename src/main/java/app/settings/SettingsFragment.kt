/*
 * Builds the root settings screen from R.xml.preferences_root, fills in each row's summary, title,
 * icon or visibility in bindPreferenceState, and sends taps in handlePreferenceClick to
 * activities, dialogs or nested preference screens pushed through host. Results return by two
 * routes: onActivityResult, matched against the companion request codes and the literal 23, and
 * the intentLauncher callback. Both routes end by redrawing single rows with the update helpers or
 * by calling host.reloadPreferences. Every value shown is read from AppState.current(), and most
 * of the update helpers check AppState.isLoaded() first and fall back to fixed strings.
 * onStatusChanged reacts to database snapshots for the profile and weather references by starting
 * UpdatePeripheryService and redrawing the rows those changes affect.
 */
package app.settings

import util.Equality
import app.sync.TargetSaver
import app.sync.WeatherSaver
import units.AmountConverter
import units.AmountFormatter
import units.UnitSystem
import model.AmountSource
import types.ReminderType
import weather.TemperatureLevel
import target.TargetEntryBuilder
import target.WeatherChooserDialog
import app.handlers.AppState
import app.notification.ReminderHelper
import dates.DateLabels
import premium.PremiumGate
import analytics.AnalyticsEvents
import achievements.WeightQueries
import bratevel.PartnerRegistry
import androidx.activity.result.contract.ActivityResultContracts
import com.valrato.water.alarm.R
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData
import com.valrato.water.alarm.services.UpdatePeripheryService
import com.valrato.water.alarm.ui.onboarding.IntroActivity
import com.valrato.water.alarm.ui.AccountActivity
import com.valrato.water.alarm.ui.pref.PrefActivityCurrentTarget
import com.valrato.water.alarm.ui.reminder.ReminderTypeActivity
import com.valrato.water.alarm.ui.RemindingTimesActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.zipoapps.premiumhelper.util.F_2
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import org.joda.time.DateTime
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Extends BasePrefFragment. The getters give the screen's key, title and XML resource, while
 * getFragmentTag and createPreferences return null instead of a tag or a list of extra
 * preferences.
 */
class SettingsFragment : BasePrefFragment() {

    override fun getKey(): String {
        return "PrefFragmentRoot"
    }

    override fun getTitle(): String {
        return getString(R.string.title_settings)
    }

    override fun getPreferenceXmlRes(): Int {
        return R.xml.preferences_root
    }

    override fun getFragmentTag(): String? {
        return null
    }

    override fun createPreferences(): MutableList<Preference>? {
        return null
    }

    /**
     * Reacts only when the changed reference's key is "prof" or "wtr"; a null snapshot, an empty
     * key or any other value is ignored.
     */
    override fun onStatusChanged(dataSnapshot: DataSnapshot?) {
        if (dataSnapshot != null) {
            val reference = dataSnapshot.ref
            if (!TextUtils.isEmpty(reference.key)) {
                if (Equality.areEqual(reference.key, "prof")) {
                    // Both branches send the same four flags, each set to true, to
                    // UpdatePeripheryService; they differ only in which rows they redraw
                    // afterwards.
                    val data = Bundle()
                    data.putBoolean("SCHEDULE_DRINK_REMINDER", true)
                    data.putBoolean(
                        "SCHEDULE_PERMA_DATA_UPDATE",
                        true
                    )
                    data.putBoolean(
                        "UPDATE_PERMA_NOTIFICATION",
                        true
                    )
                    data.putBoolean("UPDATE_ALL_WIDGETS", true)

                    // requireActivity throws IllegalStateException if the fragment is detached
                    // when the snapshot arrives. The service is started from the application
                    // context, not from the activity itself.
                    val ctx = requireActivity()
                    ctx.applicationContext.startService(
                        UpdatePeripheryService.createIntent(
                            ctx, data
                        )
                    )
                    // The units row is redrawn from AppState after a profile snapshot; the !!
                    // throws if the units key is not on the inflated screen.
                    updateUnitIcon(findPreference<Preference>(getString(R.string.pref_key_units))!!)
                } else if (Equality.areEqual(reference.key, "wtr")) {
                    val data = Bundle()
                    data.putBoolean("SCHEDULE_DRINK_REMINDER", true)
                    data.putBoolean(
                        "SCHEDULE_PERMA_DATA_UPDATE",
                        true
                    )
                    data.putBoolean(
                        "UPDATE_PERMA_NOTIFICATION",
                        true
                    )
                    data.putBoolean("UPDATE_ALL_WIDGETS", true)

                    val ctx = requireActivity()
                    ctx.applicationContext.startService(
                        UpdatePeripheryService.createIntent(
                            ctx, data
                        )
                    )
                    // A weather snapshot redraws the weather row and also the daily target row,
                    // because the target summary formats AppState's dailyTargetAmount().
                    updateTemperatureSummary(findPreference<Preference>(getString(R.string.pref_key_weather))!!)
                    updateDailyTargetSummary(findPreference<Preference>(getString(R.string.pref_key_daily_target))!!)
                }
            }
        }
    }

    /**
     * Branches are tested in order against the string-resource keys, and the first match wins. The
     * result stays true unless the branch sets isPrimaryPref to false, as achievements, privacy
     * policy, terms, feedback, about and any unmatched key do.
     */
    override fun handlePreferenceClick(preference: Preference, key: String): Boolean {
        var isPrimaryPref = true
        when {
            key.equals(getString(R.string.pref_key_account)) -> {
                // When isAnonymous is true on the current user, the intro flow is opened through
                // intentLauncher instead of the account screen, to sign that user in.
                if (AppState.current().user.isAnonymous) {
                    val intent = IntroActivity.createIntent(
                        activity
                    ).putExtra(IntroActivity.EXTRA_SIGN_IN, true)
                    intentLauncher.launch(intent)
                } else {
                    // The activity, not the fragment, starts the account screen, so the result
                    // with ACCOUNT_REQUEST_CODE first reaches the activity; this fragment's
                    // onActivityResult sees it only if the activity passes it on.
                    requireActivity().startActivityForResult(
                        Intent(activity, AccountActivity::class.java),
                        ACCOUNT_REQUEST_CODE
                    )
                }
            }
            key.equals(getString(R.string.pref_key_units)) -> {
                // The checked item is index 1 for UnitSystem.US and 0 for any other system, so the
                // entries of R.array.unit_system_options must keep metric first and US second.
                val status = AppState.current().unitSystem()
                val builder =
                    AlertDialog.Builder(requireActivity())
                builder.setTitle(R.string.label_unit_system)
                builder.setCancelable(true)
                builder.setSingleChoiceItems(
                    R.array.unit_system_options,
                    if (status == UnitSystem.US) 1 else 0, UnitPickListener(this, status)
                )
                builder.setNegativeButton(android.R.string.cancel, DialogDismissListener(0))
                builder.create().show()
            }
            key.equals(getString(R.string.pref_key_daily_target)) -> {
                requireActivity().startActivityForResult(
                    Intent(activity, PrefActivityCurrentTarget::class.java),
                    DAILY_TARGET_PREF_CHANGED_REQUEST_CODE
                )

            }
            key.equals(getString(R.string.pref_key_reminder_times)) -> {
                requireActivity().startActivityForResult(
                    RemindingTimesActivity.createIntent(
                        activity,
                        100, -1
                    ),
                    REMINDER_TIME_CHANGED_REQUEST_CODE
                )
            }
            key.equals(getString(R.string.pref_key_reminder_type)) -> {
                val intent = Intent(activity, ReminderTypeActivity::class.java)
                intent.putExtra("remindertype.caller", 100)
                requireActivity().startActivityForResult(
                    intent,
                    REMINDER_TYPE_CHANGED_REQUEST_CODE
                )
            }
            key.equals(getString(R.string.pref_key_language)) -> {
                // Nested screens are created, given their arguments through initArguments, and
                // handed to host to show. Only the achievements branch also returns false.
                host.showPreferenceScreen(LanguageSettingsFragment().apply { initArguments() })
            }
            key.equals(getString(R.string.pref_key_achievements)) -> {
                host.showPreferenceScreen(AchievementsPrefFragment().apply { initArguments() })
                isPrimaryPref = false
            }
            key.equals(getString(R.string.pref_key_connections)) -> {
                host.showPreferenceScreen(ConnectionsPrefFragment().apply { initArguments() })
            }
            key.equals(getString(R.string.pref_key_weather)) -> {
                // A null latestWeather is allowed: each weather field passed below becomes null.
                // With no latestTarget, the weight-and-age amount falls back to -1 and the static
                // flag falls back to false.
                val weather = AppState.current().latestWeather

                val weightAndAgeAmount =
                    AppState.current().latestTarget?.getWeightAndAgeAmount(-1L) ?: -1L

                // The first argument is the millisecond start of today's day, as
                // WeightQueries.forDay computes it from the reminder settings.
                val dialog = WeatherChooserDialog.newInstance(
                    WeightQueries.forDay(
                        AppState.current().reminderSettings(),
                        DateTime()
                    ).day.getMillis(),
                    AppState.current().unitSystem(),
                    weightAndAgeAmount,
                    AppState.current().latestTarget?.weatherIsStatic ?: false,
                    AppState.current().isWeatherEnabled(),
                    WeatherData.getCelsiusSafely(weather),
                    weather?.humidity,
                    weather?.iconName,
                    weather?.placeName,
                    weather?.latitude,
                    weather?.longitude, true
                )
                // The dialog is shown through the activity's supportFragmentManager, so the cast
                // throws if the host activity is not an AppCompatActivity.
                dialog.show(
                    (requireActivity() as AppCompatActivity).supportFragmentManager, "daily_target_setup_weather"
                )
            }
            key.equals(getString(R.string.pref_key_premium)) -> {
                PremiumGate.showPremium(
                    activity,
                    "settings-become-pro"
                )
            }
            key.equals(getString(R.string.pref_key_invite_friend)) -> {
                val context: Context = requireActivity()
                // A plain-text ACTION_SEND is wrapped in a chooser, so the user picks the sharing
                // app each time; the chooser title is the localized share label followed by a
                // fixed suffix.
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                intent.putExtra("android.intent.extra.SUBJECT", "Aqualog")
                intent.putExtra("android.intent.extra.TEXT", "Aqualog: https://aqualog.example/invite")
                startActivity(Intent.createChooser(intent, context.getString(R.string.label_share_via) + " - Aqualog"))
            }
            key.equals(getString(R.string.pref_key_rate)) ||
                    key.equals(getString(R.string.pref_key_rate_us)) -> {
                val supportFragmentManager = requireActivity().supportFragmentManager
                com.zipoapps.premiumhelper.e_2.a_2.a().o.f(supportFragmentManager, -1, null, null)
            }
            key.equals(getString(R.string.pref_key_privacy_policy)) -> {
                F_2.m(
                    requireActivity(),
                    com.zipoapps.premiumhelper.e_2.a_2.a().i.h(
                        c9.b_2.z
                    )
                )
                isPrimaryPref = false
            }
            key.equals(getString(R.string.pref_key_terms)) -> {
                F_2.m(
                    requireActivity() as AppCompatActivity,
                    com.zipoapps.premiumhelper.e_2.a_2.a().i.h(
                        c9.b_2.y
                    )
                )
                isPrimaryPref = false
            }
            key.equals(getString(R.string.pref_key_invite_friend)) -> {
                com.zipoapps.premiumhelper.d_2.a_2.b(activity)
                isPrimaryPref = false

            }
            key.equals(getString(R.string.pref_key_feedback)) -> {
                val context = requireActivity()
                com.zipoapps.premiumhelper.util.l_2.d(
                    context,
                    context.getString(
                        R.string.url_email_address
                    ), context.getString(R.string.title_feedback)
                )
                isPrimaryPref = false
            }
            key.equals(getString(R.string.pref_key_special_settings)) -> {
                host.showPreferenceScreen(RootPreferenceFragment().apply { initArguments() })
            }
            key.equals(getString(R.string.pref_key_about)) -> {
                // Both this cast and the dialog need host to be an AppCompatActivity. The purchase
                // check is made once, before the coroutine starts.
                val hostActivity = host as AppCompatActivity
                val premiumHelper = com.zipoapps.premiumhelper.e_2.a_2.a()
                // A new scope on the main dispatcher is created for each click, and the dialog is
                // built on the main thread there.
                CoroutineScope(Dispatchers.Main).launch {
                    // About: the app's name and version.
                    val version = hostActivity.packageManager.getPackageInfo(hostActivity.packageName, 0).versionName
                    AlertDialog.Builder(hostActivity)
                        .setTitle(R.string.pref_title_about)
                        .setMessage(hostActivity.getString(R.string.app_name) + " " + version + (if (premiumHelper.hasActivePurchase()) " (Premium)" else ""))
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
                isPrimaryPref = false
            }
            else -> {
                isPrimaryPref = false
            }
        }
        return isPrimaryPref
    }

    /**
     * Request codes are matched in order. The reminder type, reminder times, account and daily
     * target codes pair with launches in handlePreferenceClick, and any result not matched falls
     * through to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // The reminder type row is redrawn only on RESULT_OK; other result codes for this
            // request do nothing.
            requestCode == REMINDER_TYPE_CHANGED_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                updateReminderSummary(findPreference<Preference>(getString(R.string.pref_key_reminder_type))!!)
            }
            // Reloads only on RESULT_OK; the findPreference lookup before it has no effect on the result.
            requestCode == REMINDER_TIME_CHANGED_REQUEST_CODE -> {
                findPreference<Preference>(getString(R.string.pref_key_reminder_times))
                if (resultCode == Activity.RESULT_OK) {
                    host.reloadPreferences()
                }
            }
            // Needs RESULT_OK, non-null data and a "profile.updated" extra of true.
            // host.onSettingsChanged runs before the account row is redrawn.
            requestCode == ACCOUNT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null -> {
                val profileUpdated = data.getBooleanExtra("profile.updated", false)
                if (profileUpdated) {
                    host.onSettingsChanged()

                    updateAccountSummary(findPreference<Preference>(getString(R.string.pref_key_account))!!)
                }
            }
            // The daily target row is redrawn only when the returned intent carries
            // "daily.target.changed" as true; a missing extra counts as false.
            requestCode == DAILY_TARGET_PREF_CHANGED_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null -> {
                val targetHasChanged =
                    data.getBooleanExtra("daily.target.changed", false)
                if (targetHasChanged) {
                    updateDailyTargetSummary(findPreference<Preference>(getString(R.string.pref_key_daily_target))!!)
                }
            }
            // Runs for any result code, with data that may be null; both go to
            // WeatherChooserDialog.readResult. Nothing happens unless it returns weather that
            // isSame reports as different from the stored weather.
            requestCode == 23 -> {
                val status = WeightQueries.forDay(
                    AppState.current().reminderSettings(), DateTime()
                )
                val oldWeather = AppState.current().latestWeather
                val newWeather = WeatherChooserDialog.readResult(
                    status.day, data
                )
                if (newWeather != null && !newWeather.isSame(oldWeather)) {
                    val oldDailyRecord = AppState.current().latestTarget
                    val unitSystem = AppState.current().unitSystem()
                    val age = UserProfile.getAgeSafely(
                        AppState.current().userProfile()
                    )
                    val drinkLogs = AppState.current().lastWeight
                    val dayLifestyle = AppState.current().latestLifestyle
                    val pregnancyState = AppState.current().pregnancy
                    val nursingState = AppState.current().nursing
                    // The new target for today is built from the previous target, the unit system,
                    // the age, the last weight, lifestyle, pregnancy and nursing state, and the
                    // newly chosen weather.
                    val newDailyRecord = TargetEntryBuilder(
                        status.day,
                        oldDailyRecord, unitSystem, age, drinkLogs, dayLifestyle, newWeather, pregnancyState, nursingState
                    ).build()
                    // The target and the weather are each saved with the old value passed
                    // alongside the new one, both keyed by the same day status.
                    TargetSaver.syncTarget(
                        status, newDailyRecord, oldDailyRecord
                    )
                    WeatherSaver.syncWater(
                        status, newWeather, oldWeather
                    )

                    // Analytics receives the temperature level bucketed from the new weather's
                    // Celsius value, then the new target's sum in the profile's unit type.
                    AnalyticsEvents.setTemperatureLevel(
                        activity, TemperatureLevel.getByCelsius(
                            WeatherData.getCelsiusSafely(newWeather)
                        )
                    )

                    AnalyticsEvents.setDailyTarget(
                        DailyRecord.getSumAmountSafely(
                            newDailyRecord, UserProfile.getUnitTypeSafely(AppState.current().userProfile())
                        ), activity
                    )
                    // The source is Custom when the new target's sumAmountIsStatic is set, and
                    // Calculated otherwise.
                    AnalyticsEvents.setTargetSource(
                        activity, if (newDailyRecord.sumAmountIsStatic) {
                            AmountSource.Custom
                        } else AmountSource.Calculated
                    )

                    val isAutoWeather = WeatherData.getIsAutoSafely(
                        newWeather
                    )

                    // A weather update is scheduled only when the new weather is automatic; a
                    // manually entered value schedules nothing.
                    if (isAutoWeather) {
                        ReminderHelper.scheduleWeatherUpdate(
                            activity, AppState.current().reminderSettings()
                        )
                    }
                    // Reloading comes last, after both saves and all analytics calls.
                    host.reloadPreferences()
                }
            }
            // On RESULT_OK the weather row is redrawn first, then the whole screen is reloaded.
            requestCode == REVIEW_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                updateTemperatureSummary(findPreference<Preference>(getString(R.string.pref_key_weather))!!)
                host.reloadPreferences()
            }
            // Handled for any result code: the premium row is hidden if AppState now reports
            // premium, then the screen is reloaded.
            requestCode == PREMIUM_ACTIVITY_REQUEST_CODE -> {
                updateSwitchState(findPreference<Preference>(getString(R.string.pref_key_premium)))
                host.reloadPreferences()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Premium visibility and the feedback title are recomputed on every resume, with the same
     * checks bindPreferenceState uses, not only when rows are bound.
     */
    override fun onResume() {
        super.onResume()
        updateSwitchState(findPreference<Preference>(getString(R.string.pref_key_premium)))

        val feedbackPref = findPreference<Preference>(getString(R.string.pref_key_feedback))
        feedbackPref?.setTitle(getString(if (com.zipoapps.premiumhelper.d_2.b()) R.string.label_contact_vip_support else R.string.label_contact_support))
    }

    /**
     * Three outcomes. If AppState is not loaded or weather is disabled, the recommendation label
     * is shown. If weather is enabled but missing, has no temperature, has no location or is not
     * automatic, the "based off" label is shown. Otherwise the formatted temperature is shown,
     * followed by " - " and the place name when that name is not empty.
     */
    fun updateTemperatureSummary(preference: Preference) {
        var summary: String?

        if (AppState.isLoaded() && AppState.current().isWeatherEnabled()) {
            val weather = AppState.current().latestWeather
            summary = if (weather != null && weather.temperature != null && weather.hasLocation() && WeatherData.getIsAutoSafely(
                    weather
                )
            ) {
                val fmtTemp = AmountConverter.formatTemperature(
                    weather.temperature, AppState.current().unitSystem()
                )
                if (!TextUtils.isEmpty(weather.placeName)) {
                    fmtTemp + " - " + weather.placeName
                } else fmtTemp

            } else {
                getString(R.string.label_weather_based_off)
            }
        } else {
            summary = getString(R.string.label_weather_recommendation)
        }

        preference.setSummary(summary)
    }

    fun updateUnitIcon(preference: Preference): Unit {
        // Until AppState is loaded, the metric label and icon are shown whatever the user's real
        // unit system.
        if (AppState.isLoaded() && AppState.current().unitSystem() === UnitSystem.US) {
            preference.setSummary(getString(R.string.title_us_units))
            preference.setIcon(R.drawable.ic_units_us)
        } else {
            preference.setSummary(getString(R.string.title_metric_units))
            preference.setIcon(R.drawable.ic_units_metric)
        }
    }

    fun updateAccountSummary(preference: Preference) {
        // The user is read from FirebaseAuth, not from AppState, so this is the only update helper
        // that does not wait for AppState.isLoaded().
        val firebaseUser = FirebaseAuth.getInstance().currentUser


        // No user gives a null summary; a user for whom isAnonymous is false shows the display name, or
        // the email when the name is empty; otherwise the anonymous label is shown.
        val summary = if (firebaseUser == null) {
            null
        } else if (!firebaseUser.isAnonymous) {
            val displayName = firebaseUser.displayName
            if (!TextUtils.isEmpty(displayName)) {
                displayName
            } else {
                // If the display name is empty and the email is null, the summary is null as well.
                firebaseUser.email
            }
        } else {
            getString(R.string.label_anonymous_account)
        }

        preference.setSummary(summary)
    }

    fun updateReminderSummary(preference: Preference): Unit {
        // Before AppState loads, both type labels are shown joined by "/", since the real type
        // cannot yet be read.
        if (!AppState.isLoaded()) {
            preference.setSummary(
                getString(
                    R.string.ws_reminder_type_interval
                ) + "/" + getString(R.string.ws_reminder_type_smart_reminding)
            )
            return
        }


        val summary = StringBuilder()
        val reminderSettings = AppState.current().reminderSettings()
        val reminderType = ReminderSettings2.getReminderTypeSafely(
            reminderSettings
        )
        // INTERVAL gives "<interval label> - <formatted interval>", and SMART gives "<smart label>
        // - <formatted amount>" in the user's unit system.
        if (reminderType === ReminderType.INTERVAL) {
            summary.append(getString(R.string.ws_reminder_type_interval))
            summary.append(" - ")
            val interval = ReminderSettings2.getIntervalMillisSafely(
                reminderSettings
            )
            summary.append(DateLabels.formatInterval(interval))
        } else if (reminderType === ReminderType.SMART) {
            summary.append(getString(R.string.ws_reminder_type_smart_reminding))
            summary.append(" - ")
            val unitSystem = AppState.current().unitSystem()
            summary.append(
                AmountFormatter(unitSystem).format(
                    AppState.current().smartReminderAmount()
                )
            )
        }


        // A reminder type that is neither INTERVAL nor SMART leaves the builder empty, so the
        // summary becomes an empty string.
        preference.setSummary(summary.toString())
    }

    fun updateDailyTargetSummary(preference: Preference) {
        if (!AppState.isLoaded()) {
            preference.setSummary(R.string.desc_daily_target)
            return
        }
        // The result has the form "<formatted target> (<activity>, <pregnancy>, <breastfeeding>)".
        // The three words in parentheses are fixed resource strings and do not depend on the
        // user's actual values.
        val summary = AmountFormatter(
            AppState.current().unitSystem()
        ).format(
            AppState.current().dailyTargetAmount()
        ) + " (" + getString(
            R.string.longDesc_activity_level
        ) + ", " + getString(
            R.string.longDesc_pregnancy_state
        ) + ", " + getString(
            R.string.longDesc_breastfeeding
        ) + ")"


        preference.setSummary(summary)
    }

    override fun onNewIntent(intent: Intent?) {
    }

    /**
     * Sets each row's display state from its key. The reminder times and smart calming keys match
     * but change nothing, and keys not listed are left as the XML defines them.
     */
    override fun bindPreferenceState(preference: Preference, key: String) {
        when {
            key.equals(getString(R.string.pref_key_account)) -> updateAccountSummary(preference)
            key.equals(getString(R.string.pref_key_units)) -> updateUnitIcon(preference)
            key.equals(getString(R.string.pref_key_daily_target)) -> updateDailyTargetSummary(preference)
            key.equals(getString(R.string.pref_key_reminder_times)) -> { }
            key.equals(getString(R.string.pref_key_reminder_type)) -> updateReminderSummary(preference)
            // For a default locale language of de, ru or es, the summary is that language's
            // display name in the default locale; any other language, for example fr, shows the
            // fixed text "English".
            key.equals(getString(R.string.pref_key_app_language)) -> preference.setSummary(
                when (java.util.Locale.getDefault().language) {
                    "de" -> java.util.Locale.getDefault().displayLanguage
                    "ru" -> java.util.Locale.getDefault().displayLanguage
                    "es" -> java.util.Locale.getDefault().displayLanguage
                    else -> "English"
                }
            )
            key.equals(getString(R.string.pref_key_achievements)) -> preference.setSummary(
                getString(
                    R.string.desc_achievements
                ) + ", " + getString(R.string.desc_course) + ", ...")
            // Partner display names are joined with ", " and no trailing separator, so partners A,
            // B and C give "A, B, C"; an empty registry gives an empty summary.
            key.equals(getString(R.string.pref_key_connections)) -> {
                val builder = StringBuilder()
                val partners = PartnerRegistry.all()
                for (i in partners.indices) {
                    builder.append(partners[i].displayName)
                    if (i < partners.size - 1) {
                        builder.append(", ")
                    }
                }
                preference.setSummary(builder.toString())
            }
            key.equals(getString(R.string.pref_key_weather)) -> updateTemperatureSummary(preference)
            key.equals(getString(R.string.pref_key_reminder_smart_claming_enable)) -> { }
            key.equals(getString(R.string.pref_key_premium)) -> {
                updateSwitchState(preference)
            }
            key.equals(getString(R.string.pref_key_invite_friend)) -> {
                // If the localized title equals one of the two literal strings, the row takes the
                // description string as its title; any other translation is kept as it is.
                val inviteTitle =
                    getString(
                        R.string.title_invite_friend
                    )
                preference.setTitle(
                    if (("Invite friends" == inviteTitle || "Freunde einladen" == inviteTitle)) getString(
                        R.string.desc_invite_friend
                    ) else inviteTitle)
            }
            key.equals(getString(R.string.pref_key_feedback)) -> {
                preference?.setTitle(getString(if (com.zipoapps.premiumhelper.d_2.b()) R.string.label_contact_vip_support else R.string.label_contact_support))
            }
        }
    }

    /**
     * Registered when the fragment is constructed, so it is ready before it is launched; the
     * callback redraws the daily target and the account whatever the result.
     */
    val intentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) {
            updateDailyTargetSummary(
                findPreference<Preference>(getString(R.string.pref_key_daily_target))!!
            )
            updateAccountSummary(findPreference<Preference>(getString(R.string.pref_key_account))!!)
        }



    /**
     * Each request code is distinct and must also differ from the literal 23 that onActivityResult
     * matches, because results are told apart only by these values.
     */
    companion object {

        const val REMINDER_TYPE_CHANGED_REQUEST_CODE: Int = 1026

        const val REMINDER_TIME_CHANGED_REQUEST_CODE: Int = 1028

        const val ACCOUNT_REQUEST_CODE: Int = 1029

        const val DAILY_TARGET_PREF_CHANGED_REQUEST_CODE: Int = 1030


        const val REVIEW_REQUEST_CODE: Int = 1046

        const val PREMIUM_ACTIVITY_REQUEST_CODE: Int = 1049

        @JvmStatic
        fun updateSwitchState(preference: Preference?): Unit {
            preference?.setVisible(!AppState.isPremium())
        }
    }
}
