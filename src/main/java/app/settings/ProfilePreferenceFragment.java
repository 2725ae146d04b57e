/*
 * Shows and edits the profile settings for one selected day. onRestoreArguments picks the day and
 * its profile, then onCreate locks the screen and attaches this fragment as listener to six
 * per-day Firebase queries (target, weight, lifestyle, water, pregnancy, nursing). onDataChange
 * stores each parsed record and sets its loaded flag, and refreshPreferences unlocks the screen
 * once all six flags are true. Birthday and gender clicks open dialogs whose listener classes
 * write the profile, while pregnancy and nursing checkbox changes rebuild the day's target and
 * write the new flag. The record fields are shared with those listeners, and onStatusChanged
 * refreshes the summaries after profile writes.
 */
package app.settings;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.valrato.water.alarm.services.UpdatePeripheryService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import analytics.AnalyticsEvents;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import dates.DateFormats;
import achievements.AchievementState;
import achievements.WeightQueries;
import model.Gender;
import parsers.DayLifestyleReader;
import parsers.NursingStateReader;
import parsers.PregnancyStateReader;
import parsers.DailyRecordReader;
import parsers.WeatherReader;
import parsers.DrinkLogReader;
import queries.TargetQuery;
import prefs.PreferenceReader;
import remote.RemoteLogger;
import app.handlers.AppState;
import app.sync.FlagSetListener;
import app.sync.FlagSetTimeout;
import app.sync.FlagListener;
import app.sync.FlagTimeout;
import app.sync.TargetSaver;
import target.TargetEntryBuilder;
import util.Equality;
import dates.DateLabels;
import dates.DatePickers;

public class ProfilePreferenceFragment
        extends BasePrefFragment
        implements ValueEventListener
{


    @Override
    public final String getKey() {
        return "PrefFragmentProfile"; }


    /**
     * The date label is appended only when a profile is loaded and its interval does not contain
     * the current moment, so the title for the current day stays plain.
     */
    @Override
    public final String getTitle() {
        String title = getString(R.string.pref_item_profile);
        if (profile != null && !profile.interval.containsNow()) {
            title += " - " + DateLabels.format(getActivity(), profile);
        }
        return title;
    }


    @Override
    public final int getPreferenceXmlRes() {
        return R.xml.pref_profile_sub;
    }


    @Override
    public final void onNewIntent(Intent pIntent) {
        // Do nothing
    }


    /**
     * Both checkbox branches follow the same steps: replace the state for the selected day, log
     * analytics, rebuild and sync the target with the new state, watch the next day when the
     * selected day is already past, then write the flag. The return value stays false in either
     * branch.
     */
    @Override
    public final boolean onCheckBoxChanged(String pPrefKey, CheckBoxPreference pPreference, boolean pNewChecked) {

        boolean consumed = false;

        if (pPrefKey.equals(getString(R.string.profile_pregnant_key))) {
            // The checkbox stays disabled until the written value comes back through onDataChange.
            pPreference.setEnabled(false);

            // Captured before the field is replaced, because the next-day watcher below is given
            // the value from before this change.
            PregnancyState previousPregnancy = pregnancyEntity;

            // New state for the selected day
            pregnancyEntity = new PregnancyState(profile.day.getMillis(),
                    pNewChecked);

            // Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics
                    .getInstance(getActivity());
            String isPregnant = String.valueOf(pNewChecked);
            firebaseAnalytics.logEvent(AnalyticsEvents.AnalyticsEvent.PREGNANCY,
                    AnalyticsEvents.params(isPregnant));

            // Modify the target
            DailyRecord previousTarget = targetEntity;
            // The age comes from the current profile's stored birth date. The builder receives the
            // new pregnancy state both through the constructor and through the field assignment
            // below.
            TargetEntryBuilder targetBuilder = new TargetEntryBuilder(
                    profile, previousTarget, AppState.get().getSettings(),
                    UserProfile.getAgeSafely(AppState.get().getProfile()),
                    weightEntity, lifestyleEntity, waterEntity,
                    pregnancyEntity, nursingEntity);
            targetBuilder.pregnancy = pregnancyEntity;
            // Both static flags on the builder's working record are cleared before build(), the
            // same steps BirthDatePickerListener takes.
            Boolean notStatic = Boolean.FALSE;
            DailyRecord builtTarget = targetBuilder.record;
            builtTarget.setWeightAndAgeIsStatic(notStatic);
            builtTarget.setSumAmountIsStatic(notStatic);
            DailyRecord targetRecord = targetBuilder.build();
            targetEntity = targetRecord;

            // Save the new target
            TargetSaver.syncTarget(profile, targetRecord, previousTarget);

            DateTime today = profile.day;
            // isBeforeNow is true only when the whole selected interval has ended, so for the
            // current day no next-day watcher is set up.
            boolean repairDates = profile.interval.isBeforeNow();
            if (repairDates) {
                DateTime tomorrow = today.plusDays(1);
                // Watch the following day's record with the previous value
                final boolean prevPregnant = PregnancyState.getPregnantSafely(previousPregnancy);
                // One Timer is handed to both the listener and the optional timeout. The timeout
                // is scheduled 500 ms out, and only when AppState.useWriteTimeout() is true.
                Timer timer = new Timer();
                DatabaseReference tomorrowRef = RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser())
                        .child("prgnc").child(DateFormats.dayKey(tomorrow));
                FlagListener forwardListener =
                        new FlagListener(timer, tomorrowRef, prevPregnant);
                if (AppState.useWriteTimeout()) {
                    timer.schedule(new FlagTimeout(timer, tomorrowRef, forwardListener, prevPregnant), 500L);
                }
                // The watcher is attached before the selected day's value is written below.
                tomorrowRef.addValueEventListener(forwardListener);
            }

            // Write the new value for the selected day
            RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prgnc")
                    .child(DateFormats.dayKey(today))
                    .setValue(PregnancyState.getPregnantSafely(pregnancyEntity));

        } else if (pPrefKey.equals(getString(R.string.profile_nursing_key))) {
            // Mirrors the pregnancy branch step for step, but uses the nrsg node and the
            // FlagSetListener and FlagSetTimeout classes for the next-day watcher.
            pPreference.setEnabled(false);

            NursingState previousNursing = nursingEntity;

            // New state for the selected day
            nursingEntity = new NursingState(profile.day.getMillis(),
                    pNewChecked);

            // Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics
                    .getInstance(getActivity());
            String isNursing = String.valueOf(pNewChecked);
            firebaseAnalytics.logEvent(AnalyticsEvents.AnalyticsEvent.NURSING,
                    AnalyticsEvents.params(isNursing));

            // Modify the target
            DailyRecord previousTarget = targetEntity;
            TargetEntryBuilder targetBuilder = new TargetEntryBuilder(
                    profile, previousTarget, AppState.get().getSettings(),
                    UserProfile.getAgeSafely(AppState.get().getProfile()),
                    weightEntity, lifestyleEntity, waterEntity,
                    pregnancyEntity, nursingEntity);
            targetBuilder.nursing = nursingEntity;
            Boolean notStatic = Boolean.FALSE;
            DailyRecord builtTarget = targetBuilder.record;
            builtTarget.setWeightAndAgeIsStatic(notStatic);
            builtTarget.setSumAmountIsStatic(notStatic);
            DailyRecord targetRecord = targetBuilder.build();
            targetEntity = targetRecord;

            // Save the new target
            TargetSaver.syncTarget(profile, targetRecord, previousTarget);

            DateTime today = profile.day;
            boolean repairDates = profile.interval.isBeforeNow();
            if (repairDates) {
                DateTime tomorrow = today.plusDays(1);
                // Watch the following day's record with the previous value
                final boolean prevNursing = NursingState.getNursingSafely(previousNursing);
                Timer timer = new Timer();
                DatabaseReference tomorrowRef = RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser())
                        .child("nrsg").child(DateFormats.dayKey(tomorrow));
                FlagSetListener forwardListener =
                        new FlagSetListener(timer, tomorrowRef, prevNursing);
                if (AppState.useWriteTimeout()) {
                    timer.schedule(new FlagSetTimeout(timer, tomorrowRef, forwardListener, prevNursing), 500L);
                }
                tomorrowRef.addValueEventListener(forwardListener);
            }

            // Write the new value for the selected day
            RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("nrsg")
                    .child(DateFormats.dayKey(today))
                    .setValue(NursingState.getNursingSafely(nursingEntity));
        }

        return consumed;
    }


    @Override
    public final boolean handlePreferenceClick(Preference pClickedPreference, String pPrefKey) {

        boolean consumed = false;

        if (pPrefKey.equals(getString(R.string.pref_action_birthday_key))) {
            consumed = true;
            // When no birth date is stored, the value falls back to the same -5364666000000L
            // marker the fragment uses for an unset selectedDay. BirthDatePickerListener compares
            // the picked date against it.
            final long previousBirthDate = UserProfile.getDayOfBirthSafely(AppState.get()
                    .getProfile(), -5364666000000L);
            Long birthDateObj = UserProfile.getDayOfBirthSafely(AppState.get().getProfile());
            // yearOnly is true when the profile has no full day of birth, the same case in which
            // updateBirthdaySummary shows only the year.
            boolean yearOnly = !UserProfile.hasDayOfBirth(AppState.get().getProfile());
            DateTime prevDate;
            if (birthDateObj != null) {
                prevDate = new DateTime(birthDateObj);
            } else {
                // With no stored date the picker starts 20 years before now.
                prevDate = new DateTime().minusYears(20);
            }
            if (yearOnly) {
                // Only the year is known, so start in the middle of it
                prevDate = prevDate.withMonthOfYear(6).withDayOfMonth(15);
            }
            // Joda months run from 1 to 12 while the picker expects 0 to 11, so a year-only
            // profile opens on June 15 with month index 5.
            DatePickerDialog dialog = DatePickers.create(getActivity(), prevDate.getYear(),
                    prevDate.getMonthOfYear() - 1, prevDate.getDayOfMonth(),
                    new BirthDatePickerListener(this, previousBirthDate));

            // The picker runs from January 1 of the year 122 years back to December of the year
            // five years back. The maximum day is the largest day value Joda gives for the current
            // month, which December always accepts (28 to 31).
            DateTime now = new DateTime();
            DateTime minDate = now.minusYears(122)
                    .withMonthOfYear(now.monthOfYear()
                            .getMinimumValue())
                    .withDayOfMonth(now.dayOfMonth().getMinimumValue());
            dialog.getDatePicker().setMinDate(minDate.getMillis());

            DateTime maxDate = now.minusYears(5)
                    .withMonthOfYear(now.monthOfYear()
                            .getMaximumValue())
                    .withDayOfMonth(now.dayOfMonth().getMaximumValue());
            dialog.getDatePicker().setMaxDate(maxDate.getMillis());

            dialog.show();

        } else if (pPrefKey.equals(getString(R.string.pref_action_gender_key))) {
            consumed = true;
            final Gender currentGender = UserProfile.getGenderSafely(AppState.get()
                            .getProfile());
            // The preselected index follows the order GenderPickerListener decodes: 0 for female,
            // 1 for male. The value -1, which leaves no item checked, covers anything else.
            int checkedItem = -1;
            if (currentGender == Gender.FEMALE) {
                checkedItem = 0;
            } else if (currentGender == Gender.MALE) {
                checkedItem = 1;
            }
            final AlertDialog.Builder alert = new AlertDialog.Builder(
                    requireActivity());
            alert.setTitle(R.string.pref_dialog_gender_title);
            alert.setCancelable(true);
            alert.setSingleChoiceItems(R.array.dialog_gender_list,
                    checkedItem, new GenderPickerListener(this, currentGender));
            alert.setNegativeButton(android.R.string.cancel, new DialogDismissListener(2));
            alert.create().show();
        }

        return consumed;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock the screen until all records have loaded
        host.setTitle(getTitle());
        // Selection is turned off as well as enablement, and refreshPreferences undoes both once
        // every record has loaded.
        getPreferenceScreen().setEnabled(false);
        if (getPreferenceScreen().isSelectable()) {
            getPreferenceScreen().setSelectable(false);
        }
        // Show progress while loading
        host.showProgress();

        // Reset the load state and detach old listeners
        targetLoaded = false;
        weightLoaded = false;
        lifestyleLoaded = false;
        waterLoaded = false;
        pregnancyLoaded = false;
        nursingLoaded = false;
        if (targetSource != null) {
            targetSource.removeEventListener(this);
        }
        if (weightSource != null) {
            weightSource.removeEventListener(this);
        }
        if (lifestyleSource != null) {
            lifestyleSource.removeEventListener(this);
        }
        if (waterSource != null) {
            waterSource.removeEventListener(this);
        }
        if (pregnancySource != null) {
            pregnancySource.removeEventListener(this);
        }
        if (nursingSource != null) {
            nursingSource.removeEventListener(this);
        }

        // Listen for the target record of the day
        Query targetQuery = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "trgt");
        // Each query is narrowed to profile.day, so profile must already be set by
        // onRestoreArguments. All six queries share this fragment as listener, and onDataChange
        // tells them apart by node name.
        targetSource = TargetQuery.forDay(profile.day, targetQuery);
        targetSource.addValueEventListener(this);

        // Listen for the weight record of the day
        Query weightQuery = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "wgt");
        weightSource = TargetQuery.forDay(profile.day, weightQuery);
        weightSource.addValueEventListener(this);

        // Listen for the lifestyle record of the day
        Query lifestyleQuery = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "lfstl");
        lifestyleSource = TargetQuery.forDay(profile.day, lifestyleQuery);
        lifestyleSource.addValueEventListener(this);

        // Listen for the water record of the day
        Query waterQuery = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "wtr");
        waterSource = TargetQuery.forDay(profile.day, waterQuery);
        waterSource.addValueEventListener(this);

        // Listen for the pregnancy record of the day
        Query pregnancyQuery = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "prgnc");
        pregnancySource = TargetQuery.forDay(profile.day, pregnancyQuery);
        pregnancySource.addValueEventListener(this);

        // Listen for the nursing record of the day
        Query nursingQuery = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "nrsg");
        nursingSource = TargetQuery.forDay(profile.day, nursingQuery);
        nursingSource.addValueEventListener(this);
    }


    @Override
    public final void onRestoreArguments(final Bundle pSavedInstState, final Bundle pArguments) {
        // Set date arguments from some other fragment
        if (pArguments != null && pArguments.containsKey("pref.profile.day")) {
            // Arguments take precedence over saved state. -5364666000000L is both the unset marker
            // and the getLong default, so an absent value keeps selectedDay unset.
            selectedDay = pArguments.getLong("pref.profile.day", -5364666000000L);
        }
        // Fall back to the saved state
        if (selectedDay == -5364666000000L && pSavedInstState != null
                && pSavedInstState.containsKey("pref.profile.day")) {
            selectedDay = pSavedInstState.getLong("pref.profile.day", -5364666000000L);
        }
        if (selectedDay == -5364666000000L) {
            // There is no date in Arguments OR saved state, so default to today
            AchievementState targetRecord = WeightQueries.forToday(AppState.getAccount().auth.getUserId());
            // Only this default path normalizes selectedDay to the start of the day; a day taken
            // from arguments or saved state is used as given.
            selectedDay = targetRecord.day.withTimeAtStartOfDay().getMillis();
            profile = targetRecord;
        } else {
            DateTime historicalDate = new DateTime(selectedDay);
            profile = WeightQueries.forDay(AppState.getAccount().auth.getUserId(), historicalDate);
        }
    }


    @Override
    public final String getFragmentTag() {
        return null;
    }


    @Override
    public final void bindPreferenceState(final Preference pPreference, final String pPrefKey) {
        // Routes each bound preference to the updater for its key; other keys are left untouched.
        if (pPrefKey.equals(getString(R.string.pref_action_birthday_key))) {
            updateBirthdaySummary(pPreference);
        } else if (pPrefKey.equals(getString(R.string.pref_action_gender_key))) {
            updateGenderSummary(pPreference);
        } else if (pPrefKey.equals(getString(R.string.profile_pregnant_key))) {
            updatePregnancyPreference(pPreference);
        } else if (pPrefKey.equals(getString(R.string.profile_nursing_key))) {
            updateNursingPreference(pPreference);
        }
    }


    public final void updateBirthdaySummary(final Preference pPreference) {
        // The summary has three forms: none when no birth date is stored, the locale's date format
        // when a full day of birth exists, and the year alone when only the year is known.
        boolean birthDayAvailable = UserProfile.hasDayOfBirth(AppState.get().getProfile());
        Long dobDate = UserProfile.getDayOfBirthSafely(AppState.get().getProfile());
        if (dobDate == null) {
            pPreference.setSummary(null);
        } else if (birthDayAvailable) {
            pPreference.setSummary(DateFormat.getDateFormat(getActivity()).format(dobDate));
        } else {
            pPreference.setSummary(DateTimeFormat.forPattern("yyyy").print(new DateTime(dobDate)));
        }
    }



    @Override
    public final void onDataChange(final DataSnapshot pDataSnapshot) {
        // Callbacks that arrive after the fragment is detached are ignored, since the updaters
        // below call getString and findPreference.
        if (isAdded()) {
            DatabaseReference queryRef = pDataSnapshot.getRef();
            // For target, weight, lifestyle and water, every change replaces the stored record.
            // Only the first arrival sets the loaded flag and calls refreshPreferences.
            if (Equality.matches(queryRef.getKey(), "trgt")) {
                targetEntity = DailyRecordReader.parse(pDataSnapshot);
                if (!targetLoaded) {
                    targetLoaded = true;
                    refreshPreferences();
                }

            } else if (Equality.matches(queryRef.getKey(), "wgt")) {
                weightEntity = DrinkLogReader.parse(pDataSnapshot);
                if (!weightLoaded) {
                    weightLoaded = true;
                    refreshPreferences();
                }

            } else if (Equality.matches(queryRef.getKey(), "lfstl")) {
                lifestyleEntity = DayLifestyleReader.parse(pDataSnapshot);
                if (!lifestyleLoaded) {
                    lifestyleLoaded = true;
                    refreshPreferences();
                }
            } else if (Equality.matches(queryRef.getKey(), "wtr")) {
                waterEntity = WeatherReader.parse(pDataSnapshot);
                if (!waterLoaded) {
                    waterLoaded = true;
                    refreshPreferences();
                }
            }

            // Pregnancy and nursing are checked in a separate chain. Their later updates refresh
            // the checkbox right away, which is how a checkbox disabled in onCheckBoxChanged is
            // redrawn.
            if (Equality.matches(queryRef.getKey(), "prgnc")) {
                pregnancyEntity = PregnancyStateReader.parse(pDataSnapshot);
                if (!pregnancyLoaded) {
                    pregnancyLoaded = true;
                    refreshPreferences();
                } else {
                    // A later update of an already loaded record
                    updatePregnancyPreference(findPreference(getString(R.string.profile_pregnant_key)));
                }
            } else if (Equality.matches(queryRef.getKey(), "nrsg")) {
                nursingEntity = NursingStateReader.parse(pDataSnapshot);
                if (!nursingLoaded) {
                    nursingLoaded = true;
                    refreshPreferences();
                } else {
                    // A later update of an already loaded record
                    updateNursingPreference(findPreference(getString(R.string.profile_nursing_key)));
                }
            }
        }
    }


    @Override
    public final void onCancelled(final DatabaseError pError) {
    }


    /**
     * Called after each record's first load. Only the call that finds all six flags true unlocks
     * the screen, hides the progress and draws both checkboxes, so the order in which records
     * arrive does not matter.
     */
    public final void refreshPreferences() {
        // Only once every record has loaded
        if (isAdded() && targetLoaded && weightLoaded && lifestyleLoaded && waterLoaded &&
                pregnancyLoaded && nursingLoaded) {

            getPreferenceScreen().setEnabled(true);
            if (!getPreferenceScreen().isSelectable()) {
                getPreferenceScreen().setSelectable(true);
            }
            host.hideProgress();

            updatePregnancyPreference(findPreference(getString(R.string.profile_pregnant_key)));
            updateNursingPreference(findPreference(getString(R.string.profile_nursing_key)));
        }
    }


    @Override
    public final void onStatusChanged(final DataSnapshot pStatus) {
        // Acts only on a status snapshot whose reference key is prof; a null snapshot, an empty
        // key or any other key is ignored.
        if (pStatus != null && !TextUtils.isEmpty(pStatus.getRef().getKey()) &&
                Equality.matches(pStatus.getRef().getKey(), "prof")) {
            // A profile change updates reminders, the permanent notification and the widgets
            Bundle extras = new Bundle();
            extras.putBoolean("SCHEDULE_DRINK_REMINDER", true);
            extras.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true);
            extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            extras.putBoolean("UPDATE_ALL_WIDGETS", true);
            Context appContext = getActivity();
            // The service is started through the application context of getActivity(), so the
            // fragment must be attached to an activity when this runs.
            appContext.getApplicationContext().startService(UpdatePeripheryService.createIntent(appContext, extras));
            // Refresh the profile summaries
            updateGenderSummary(findPreference(getString(R.string.pref_action_gender_key)));
            updateBirthdaySummary(findPreference(getString(R.string.pref_action_birthday_key)));
            updatePregnancyPreference(findPreference(getString(R.string.profile_pregnant_key)));
            updateNursingPreference(findPreference(getString(R.string.profile_nursing_key)));
        }
    }


    public final void updateGenderSummary(final Preference pPreference) {
        // NOT_SET or any other value clears the summary.
        final Gender gender = UserProfile.getGenderSafely(AppState.get().getProfile());
        if (gender == Gender.FEMALE) {
            pPreference.setSummary(getString(R.string.mini_profile_gender_female));
        } else if (gender == Gender.MALE) {
            pPreference.setSummary(getString(R.string.mini_profile_gender_male));
        } else {
            pPreference.setSummary(null);
        }
    }


    /**
     * The preference must be a CheckBoxPreference. It is enabled only once the pregnancy record
     * has loaded and the profile gender is female; in every other case it is disabled and
     * unchecked.
     */
    public final void updatePregnancyPreference(final Preference pPreference) {
        if (!pregnancyLoaded) {
            // Still waiting for the pregnancy record
            pPreference.setEnabled(false);
            ((CheckBoxPreference) pPreference).setChecked(false);
        } else {
            Gender writeGender = UserProfile.getGenderSafely(AppState.get().getProfile());
            if (writeGender == Gender.FEMALE) {
                pPreference.setEnabled(true);
                ((CheckBoxPreference) pPreference).setChecked(PregnancyState.getPregnantSafely(pregnancyEntity));
            } else {
                pPreference.setEnabled(false);
                ((CheckBoxPreference) pPreference).setChecked(false);
            }
        }
    }


    /**
     * Applies the same rules as updatePregnancyPreference, reading the nursing record and
     * nursingLoaded.
     */
    public final void updateNursingPreference(Preference pPreference) {
        if (!nursingLoaded) {
            // Still waiting for the nursing record
            pPreference.setEnabled(false);
            ((CheckBoxPreference) pPreference).setChecked(false);
        } else {
            Gender writeGender = UserProfile.getGenderSafely(AppState.get().getProfile());
            if (writeGender == Gender.FEMALE) {
                pPreference.setEnabled(true);
                ((CheckBoxPreference) pPreference)
                        .setChecked(NursingState.getNursingSafely(nursingEntity));
            } else {
                pPreference.setEnabled(false);
                ((CheckBoxPreference) pPreference).setChecked(false);
            }
        }
    }


    @Override
    public final List<Preference> createPreferences() {
        return null;
    }



    @Override
    public final void onDestroy() {
        // Detaching and clearing each source stops further onDataChange calls and leaves the
        // fields null, so a later onCreate skips its detach step.
        if (targetSource != null) {
            targetSource.removeEventListener(this);
            targetSource = null;
        }
        if (weightSource != null) {
            weightSource.removeEventListener(this);
            weightSource = null;
        }
        if (lifestyleSource != null) {
            lifestyleSource.removeEventListener(this);
            lifestyleSource = null;
        }
        if (waterSource != null) {
            waterSource.removeEventListener(this);
            waterSource = null;
        }
        if (pregnancySource != null) {
            pregnancySource.removeEventListener(this);
            pregnancySource = null;
        }
        if (nursingSource != null) {
            nursingSource.removeEventListener(this);
            nursingSource = null;
        }
        super.onDestroy();
    }


    /**
     * Millis of the shown day, or -5364666000000L until onRestoreArguments resolves it.
     */
    public long selectedDay = -5364666000000L;
    /**
     * Day context built by WeightQueries for selectedDay. Its day and interval drive the queries,
     * the title and the next-day watchers.
     */
    public AchievementState profile = null;
    /**
     * Latest records parsed in onDataChange. The checkbox handlers also replace targetEntity,
     * pregnancyEntity and nursingEntity, and BirthDatePickerListener replaces targetEntity, before
     * passing them to TargetEntryBuilder.
     */
    public DailyRecord targetEntity = null;
    public DrinkLog weightEntity = null;
    public DayLifestyle lifestyleEntity = null;
    public WeatherData waterEntity = null;
    public PregnancyState pregnancyEntity = null;
    public NursingState nursingEntity = null;
    /**
     * One flag per record, reset in onCreate and set on the first onDataChange for that node;
     * refreshPreferences waits for all six.
     */
    public boolean targetLoaded = false;
    public boolean weightLoaded = false;
    public boolean lifestyleLoaded = false;
    public boolean waterLoaded = false;
    public boolean pregnancyLoaded = false;
    public boolean nursingLoaded = false;
    /**
     * Queries this fragment listens to, kept so onCreate and onDestroy can detach them.
     */
    public Query targetSource;
    public Query weightSource;
    public Query lifestyleSource;
    public Query waterSource;
    public Query pregnancySource;
    public Query nursingSource;

}
