/*
 * Shows and edits profile settings (birth date, gender, pregnancy, nursing) for one selected day
 * and recomputes that day's drinking target when they change. onCreate registers this fragment on
 * six Firebase queries, and each query fetches the newest entry at or before the selected day. The
 * screen stays disabled until every query has reported once. The records received are kept in
 * fields and fed into TargetCalculatorBuilder when a checkbox or the birth date changes. The new
 * target and record are then saved together with the values they replace, while gender and birth
 * date are written straight to the profile node.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.AnalyticsLogger;
import com.valrato.water.alarm.database.DatabaseRefs;
import com.valrato.water.alarm.database.store.AchievementStore;
import com.valrato.water.alarm.share.data.model.DailyTarget;
import com.valrato.water.alarm.share.data.model.LifestyleRecord;
import com.valrato.water.alarm.share.data.model.NursingRecord;
import com.valrato.water.alarm.share.data.model.PregnancyRecord;
import com.valrato.water.alarm.share.data.model.UserProfile;
import com.valrato.water.alarm.share.data.model.WaterRecord;
import com.valrato.water.alarm.share.data.model.WeightEntry;
import com.valrato.water.alarm.share.util.IdUtils;
import com.valrato.water.alarm.share.util.date.DrinkRequest;
import com.valrato.water.alarm.util.NotificationHelper;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.valrato.water.alarm.util.TextFormatter;
import com.valrato.water.alarm.util.date.DailyRecordFactory;
import com.valrato.water.alarm.util.target.TargetCalculatorBuilder;
import com.valrato.water.alarm.util.target.TargetRepository;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.joda.time.b_2;

import java.util.List;

/**
 * Fragment for profile settings: day of birth, gender, pregnancy and nursing
 */
public class PrefFragmentProfile extends BasePrefPreferenceFragment implements ValueEventListener {

    /**
     * onArgumentsLoaded reads this value back, so the fragment opens on that day instead of today.
     * Passing the -5364666000000L sentinel gives the same result as passing no day.
     */
    public static Fragment createWithDay(long day) {
        PrefFragmentProfile fragment = new PrefFragmentProfile();
        Bundle args = new Bundle();
        args.putLong(DAY_KEY, day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queries below dereference selectedDate without a null check, so it has to be set
        // before this point.
        callback.setTitle(getTitle());

        // The screen stays disabled, with the loading indicator showing, until updateIfLoaded sees
        // all six flags set.
        disableScreen();

        // The flags are reset together, so a fresh creation waits again for a first result from
        // every query.
        hasTargetLoaded = false;
        hasWeightLoaded = false;
        hasLifestyleLoaded = false;
        hasWaterLoaded = false;
        hasPregnancyLoaded = false;
        hasNursingLoaded = false;

        // Any listener left from an earlier registration is removed before the query fields are
        // replaced. Otherwise this fragment would stay attached to the old queries as well.
        if (targetQuery != null) {
            targetQuery.removeEventListener(this);
        }
        if (weightQuery != null) {
            weightQuery.removeEventListener(this);
        }
        if (lifestyleQuery != null) {
            lifestyleQuery.removeEventListener(this);
        }
        if (waterQuery != null) {
            waterQuery.removeEventListener(this);
        }
        if (pregnancyQuery != null) {
            pregnancyQuery.removeEventListener(this);
        }
        if (nursingQuery != null) {
            nursingQuery.removeEventListener(this);
        }

        // orderByKey, then endAt on the selected day's key, then limitToLast(1) yields the newest
        // entry whose key is at or before that day. A day without its own entry therefore picks up
        // the most recent earlier one.
        targetQuery = DatabaseRefs.getTargetsRef()
                .orderByKey()
                .endAt(DatabaseRefs.getDayKey(selectedDate.getDay()))
                .limitToLast(1);
        // addValueEventListener keeps delivering updates after the first result, so onDataChange
        // runs again whenever the matched entry changes.
        targetQuery.addValueEventListener(this);

        weightQuery = DatabaseRefs.getWeightsRef()
                .orderByKey()
                .endAt(DatabaseRefs.getDayKey(selectedDate.getDay()))
                .limitToLast(1);
        weightQuery.addValueEventListener(this);

        lifestyleQuery = DatabaseRefs.getLifestylesRef()
                .orderByKey()
                .endAt(DatabaseRefs.getDayKey(selectedDate.getDay()))
                .limitToLast(1);
        lifestyleQuery.addValueEventListener(this);

        waterQuery = DatabaseRefs.getWaterRecordsRef()
                .orderByKey()
                .endAt(DatabaseRefs.getDayKey(selectedDate.getDay()))
                .limitToLast(1);
        waterQuery.addValueEventListener(this);

        pregnancyQuery = DatabaseRefs.getPregnancyRef()
                .orderByKey()
                .endAt(DatabaseRefs.getDayKey(selectedDate.getDay()))
                .limitToLast(1);
        pregnancyQuery.addValueEventListener(this);

        nursingQuery = DatabaseRefs.getNursingRef()
                .orderByKey()
                .endAt(DatabaseRefs.getDayKey(selectedDate.getDay()))
                .limitToLast(1);
        nursingQuery.addValueEventListener(this);
    }

    /**
     * isAdded guards against touching preferences after the fragment is detached. The checkboxes
     * are refreshed here because bindPreference may have run before their records arrived and left
     * them disabled.
     */
    private void updateIfLoaded() {
        if (isAdded() && isAllDataLoaded()) {
            enableScreen();
            updatePregnantCheckbox(findPreference(getString(R.string.is_pregnant_pref_key)));
            updateNursingCheckbox(findPreference(getString(R.string.is_nursing_pref_key)));
        }
    }

    private void disableScreen() {
        getPreferenceScreen().setEnabled(false);
        getPreferenceScreen().setSelectable(false);
        callback.showLoading();
    }

    private void enableScreen() {
        getPreferenceScreen().setEnabled(true);
        getPreferenceScreen().setSelectable(true);
        callback.hideLoading();
    }

    /**
     * All six flags must be true, not just pregnancy and nursing, because target recalculation in
     * onCheckBoxChanged and in the date dialog uses every record.
     */
    private boolean isAllDataLoaded() {
        return hasTargetLoaded && hasWeightLoaded && hasLifestyleLoaded && hasWaterLoaded && hasPregnancyLoaded && hasNursingLoaded;
    }

    /**
     * Every listener is detached and its field nulled before super.onDestroy, so a later onCreate
     * on the same instance starts with no queries.
     */
    @Override
    public void onDestroy() {
        if (targetQuery != null) {
            targetQuery.removeEventListener(this);
            targetQuery = null;
        }
        if (weightQuery != null) {
            weightQuery.removeEventListener(this);
            weightQuery = null;
        }
        if (lifestyleQuery != null) {
            lifestyleQuery.removeEventListener(this);
            lifestyleQuery = null;
        }
        if (waterQuery != null) {
            waterQuery.removeEventListener(this);
            waterQuery = null;
        }
        if (pregnancyQuery != null) {
            pregnancyQuery.removeEventListener(this);
            pregnancyQuery = null;
        }
        if (nursingQuery != null) {
            nursingQuery.removeEventListener(this);
            nursingQuery = null;
        }
        super.onDestroy();
    }

    @Override
    public String getFragmentKey() {
        return "PrefFragmentProfile";
    }

    @Override
    public String getParentFragmentName() {
        return null;
    }

    @Override
    public String getTitle() {
        // Today, or a selectedDate that does not exist yet, gets the plain title. Any other day
        // gets the formatted day appended after " - ", using the stored time settings.
        if (selectedDate != null && !selectedDate.isToday()) {
            return getString(R.string.daily_target_setup_basics_title) + " - " + TextFormatter.formatDay(getActivity(), selectedDate, AchievementStore.getInstance().getTimeSettings());
        } else {
            return getString(R.string.daily_target_setup_basics_title);
        }
    }

    /**
     * There is one query and one first-load flag per record type. Each flag goes from false to
     * true once per onCreate.
     */
    private Query targetQuery;
    private Query weightQuery;
    private Query lifestyleQuery;
    private Query waterQuery;
    private Query pregnancyQuery;
    private Query nursingQuery;
    private boolean hasTargetLoaded;
    private boolean hasWeightLoaded;
    private boolean hasLifestyleLoaded;
    private boolean hasWaterLoaded;
    private boolean hasPregnancyLoaded;
    private boolean hasNursingLoaded;

    /**
     * Each field holds the latest record of its type at or before the selected day. It is replaced
     * on every onDataChange for its key and passed as it stands to TargetCalculatorBuilder.
     */
    private DailyTarget dailyTarget;
    private WeightEntry weightRecord;
    private LifestyleRecord lifestyleRecord;
    private WaterRecord waterRecord;
    private PregnancyRecord pregnancyRecord;
    private NursingRecord nursingRecord;

    /**
     * start day
     */
    private static String DAY_KEY = "pref.profile.day";
    /**
     * Set by onArgumentsLoaded, this value drives the queries, the title and the day stamped into
     * new pregnancy and nursing records.
     */
    private DrinkRequest selectedDate;
    // -5364666000000L marks that no day has been selected yet
    private long selectedMillis = -5364666000000L;

    @Override
    protected void onArgumentsLoaded(Bundle arguments, Bundle savedInstanceState) {

        // The sources are checked in order: saved state, then arguments, then today. For example,
        // createWithDay(d) with no saved state leaves the sentinel after the first check, the
        // second check copies d, and the day is built from it. With neither source present, the
        // today branch runs.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(PrefFragmentProfile.DAY_KEY)) {
            selectedMillis = savedInstanceState.getLong(PrefFragmentProfile.DAY_KEY,
                    -5364666000000L);
        }

        if (selectedMillis == -5364666000000L
                && arguments != null
                && arguments.containsKey(PrefFragmentProfile.DAY_KEY)) {
            selectedMillis = arguments.getLong(PrefFragmentProfile.DAY_KEY,
                    -5364666000000L);
        }

        if (selectedMillis == -5364666000000L) {
            selectedDate = DailyRecordFactory.createToday(AchievementStore.getInstance().getTimeSettings());
            // selectedMillis is written back so it no longer holds the sentinel once today has
            // been chosen.
            selectedMillis = selectedDate.getDay().L_().c();
        } else {
            selectedDate = DailyRecordFactory.createForDay(new b_2(selectedMillis), AchievementStore.getInstance().getTimeSettings());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.pref_profile;
    }

    @Override
    public List<Preference> createExtraPreferences() {
        return null;
    }

    @Override
    public boolean onPreferenceClicked(String prefKey, Preference selectedPreference) {
        // Birth date and gender open dialogs whose listeners write the result. This method returns
        // true for those two keys and false for every other key.
        if (prefKey.equals(getString(R.string.day_of_birth_pref_key))) {
            createBirthDateDialog().show();
            return true;
        } else if (prefKey.equals(getString(R.string.gender_pref_key))) {
            createGenderDialog().show();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onCheckBoxChanged(String prefKey, CheckBoxPreference selectedPreference, boolean nextState) {
        if (prefKey.equals(getString(R.string.is_pregnant_pref_key))) {
            // The checkbox stays disabled until the pregnancy listener delivers the saved value.
            // updatePregnantCheckbox then enables it again when the gender is 1.
            selectedPreference.setEnabled(false);
            // The old record and target are kept so that TargetRepository receives both the value
            // being replaced and the new one.
            PregnancyRecord previousPregnancy = pregnancyRecord;
            pregnancyRecord = new PregnancyRecord(selectedDate.getDay().c(), nextState);

            AnalyticsLogger.logPregnancyChanged(getActivity(), nextState);

            DailyTarget previousTarget = dailyTarget;
            // pregnancyRecord has already been replaced, so the builder sees the new state both in
            // its arguments and through withPregnancy.
            dailyTarget = new TargetCalculatorBuilder(
                    selectedDate,
                    previousTarget,
                    AchievementStore.getInstance().getUserSettings(),
                    UserProfile.getAgeSafely(AchievementStore.getInstance().getUserProfile()),
                    weightRecord,
                    lifestyleRecord,
                    waterRecord,
                    pregnancyRecord,
                    nursingRecord
            ).withPregnancy(pregnancyRecord).build();

            // The target is saved before the pregnancy record, and each save call receives the
            // value it replaces.
            TargetRepository.saveTarget(selectedDate, dailyTarget, previousTarget);
            TargetRepository.savePregnancy(selectedDate, pregnancyRecord, previousPregnancy);

        } else if (prefKey.equals(getString(R.string.is_nursing_pref_key))) {
            // This follows the same steps as the pregnancy branch, but uses the nursing record,
            // the nursing analytics event and withNursing.
            selectedPreference.setEnabled(false);
            NursingRecord previousNursing = nursingRecord;
            nursingRecord = new NursingRecord(selectedDate.getDay().c(), nextState);

            AnalyticsLogger.logNursingChanged(getActivity(), nextState);

            DailyTarget previousTarget = dailyTarget;
            dailyTarget = new TargetCalculatorBuilder(
                    selectedDate,
                    previousTarget,
                    AchievementStore.getInstance().getUserSettings(),
                    UserProfile.getAgeSafely(AchievementStore.getInstance().getUserProfile()),
                    weightRecord,
                    lifestyleRecord,
                    waterRecord,
                    pregnancyRecord,
                    nursingRecord
            ).withNursing(nursingRecord).build();

            TargetRepository.saveTarget(selectedDate, dailyTarget, previousTarget);
            TargetRepository.saveNursing(selectedDate, nursingRecord, previousNursing);
        }
        return false;
    }

    @Override
    public void bindPreference(String prefKey, Preference preference) {
        if (prefKey.equals(getString(R.string.day_of_birth_pref_key))) {
            registerPreference(preference);
        } else if (prefKey.equals(getString(R.string.gender_pref_key))) {
            setGenderSummary(preference);
        } else if (prefKey.equals(getString(R.string.is_pregnant_pref_key))) {
            updatePregnantCheckbox(preference);
        } else if (prefKey.equals(getString(R.string.is_nursing_pref_key))) {
            updateNursingCheckbox(preference);
        }
    }

    /**
     * There are three outcomes. No stored day gives an empty summary, a day with hasDayOfBirth
     * gives a formatted date, and a day without it gives a year built from the "yyyy" pattern.
     */
    private void registerPreference(Preference preference) {

        boolean hasDayOfBirth = UserProfile.hasDayOfBirth(AchievementStore.getInstance().getUserProfile());
        Long dayOfBirth = UserProfile.getDayOfBirthSafely(AchievementStore.getInstance().getUserProfile());

        if (dayOfBirth == null) {
            preference.setSummary(null);
        } else {
            if (hasDayOfBirth) {
                preference.setSummary(TextFormatter.formatDate(getActivity(), dayOfBirth));
            } else {
                // only the year of birth is known
                preference.setSummary(org.joda.time.e.a_2.a("yyyy").a(new b_2(dayOfBirth)));
            }
        }
    }

    /**
     * Gender code 1 is shown as female and 2 as male. Any other non-null value leaves the current
     * summary untouched.
     */
    private void setGenderSummary(Preference preference) {
        Integer gender = UserProfile.getGenderSafely(AchievementStore.getInstance().getUserProfile());
        if (gender == null) {
            preference.setSummary(null);
        } else if (gender == 1) {
            preference.setSummary(getString(R.string.gender_female));
        } else if (gender == 2) {
            preference.setSummary(getString(R.string.gender_male));
        }
    }

    /**
     * The checkbox is usable only when the pregnancy record has loaded and the profile gender is
     * 1. In every other case it is disabled and unchecked.
     */
    private void updatePregnantCheckbox(Preference preference) {
        if (!hasPregnancyLoaded) {
            preference.setEnabled(false);
            ((CheckBoxPreference)preference).setChecked(false);
        } else {
            Integer gender = UserProfile.getGenderSafely(AchievementStore.getInstance().getUserProfile());
            if (gender != null && gender == 1) {
                preference.setEnabled(true);
                ((CheckBoxPreference)preference).setChecked(PregnancyRecord.getPregnantSafely(pregnancyRecord));
            } else {
                preference.setEnabled(false);
                ((CheckBoxPreference)preference).setChecked(false);
            }
        }
    }

    /**
     * This applies the same rules as the pregnancy checkbox, using the nursing load flag and the
     * nursing record.
     */
    private void updateNursingCheckbox(Preference preference) {
        if (!hasNursingLoaded) {
            preference.setEnabled(false);
            ((CheckBoxPreference)preference).setChecked(false);
        } else {
            Integer gender = UserProfile.getGenderSafely(AchievementStore.getInstance().getUserProfile());
            if (gender != null && gender == 1) {
                preference.setEnabled(true);
                ((CheckBoxPreference)preference).setChecked(NursingRecord.getNursingSafely(nursingRecord));
            } else {
                preference.setEnabled(false);
                ((CheckBoxPreference)preference).setChecked(false);
            }
        }
    }

    private AlertDialog createGenderDialog() {

        final UserProfile userProfile = AchievementStore.getInstance().getUserProfile();
        // Gender 1 preselects the first option and gender 2 the second. Any other value, including
        // the -1 given as fallback, passes -1, so no item starts checked.
        final int gender = UserProfile.getGenderSafely(userProfile, -1);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.preference_profile_gender_title)
                .setCancelable(true)
                .setSingleChoiceItems(R.array.genderOptions, gender == 1 ? 0 : gender == 2 ? 1 : -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                // Position 1 maps to gender 2 and every other position maps to 1,
                                // matching the preselection above. Choosing the current gender
                                // writes nothing but still closes the dialog.
                                int itemGender = position == 1 ? 2 : 1;

                                if (itemGender != gender) {
                                    // notifyDataChanged is called before the new value is written
                                    // to the gndr child of the profile node.
                                    callback.notifyDataChanged();
                                    DatabaseRefs.getProfileRef()
                                            .child("gndr")
                                            .setValue(itemGender);
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    private DatePickerDialog createBirthDateDialog() {

        // The sentinel is used as the fallback, so a profile without a stored day compares as
        // different from the picked value and the first pick is saved.
        final long storedDayOfBirth = UserProfile.getDayOfBirthSafely(AchievementStore.getInstance().getUserProfile(), -5364666000000L);
        Long dayOfBirth = UserProfile.getDayOfBirthSafely(AchievementStore.getInstance().getUserProfile());
        boolean hasDayOfBirth = UserProfile.hasDayOfBirth(AchievementStore.getInstance().getUserProfile());

        b_2 initialDate;
        if (dayOfBirth != null) {
            initialDate = new b_2(dayOfBirth);
        } else {
            initialDate = new b_2().h(20);
        }
        // only the year is known, so preselect the middle of that year
        if (!hasDayOfBirth) {
            initialDate = initialDate.n(6).p(15);
        }

        final DatePickerDialog.OnDateSetListener dateListener =
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        // DatePicker months are zero-based, which is why month + 1 is used here
                        // and initialDate.m() - 1 is used when the dialog is created.
                        final b_2 dialogDate = b_2.a()
                                .m(year)
                                .n(month + 1)
                                .p(day)
                                .L_();

                        // only save when the chosen day differs from the stored one
                        if (dialogDate.c() != storedDayOfBirth) {
                            callback.notifyDataChanged();

                            AnalyticsLogger.logBirthYearChanged(getActivity(), dialogDate.k());

                            DailyTarget previousTarget = dailyTarget;
                            // The previous target is given the static weight-and-age flag and
                            // rewritten under its own day before the new target is computed, so
                            // the stored copy keeps that flag.
                            if (previousTarget != null && !previousTarget.getWeightAndAgeIsStatic()) {
                                previousTarget.setWeightAndAgeIsStatic(true);
                                DatabaseRefs.getTargetRef(new b_2(previousTarget.getDay())).setValue(previousTarget);
                            }
                            // The age comes from the picked date, not from the stored profile,
                            // because the profile fields are only written after the target.
                            dailyTarget = new TargetCalculatorBuilder(
                                    selectedDate,
                                    previousTarget,
                                    AchievementStore.getInstance().getUserSettings(),
                                    UserProfile.getAgeSafely(dialogDate),
                                    weightRecord,
                                    lifestyleRecord,
                                    waterRecord,
                                    pregnancyRecord,
                                    nursingRecord
                            ).withAge(UserProfile.getAgeSafely(dialogDate)).build();

                            TargetRepository.saveTarget(selectedDate, dailyTarget, previousTarget);

                            // The year and day fields of the profile are written last, after the
                            // new target has been saved.
                            DatabaseRefs.getProfileRef()
                                    .child("brthY")
                                    .setValue(dialogDate.k());
                            DatabaseRefs.getProfileRef()
                                    .child("brthD")
                                    .setValue(dialogDate.c());
                        }
                    }
                };

        final DatePickerDialog dialog = SnackbarUtils.createDatePickerDialog(
                getActivity(),
                initialDate.k(),
                initialDate.m() - 1,
                initialDate.n(),
                dateListener
        );
        b_2 nowDate = b_2.a();
        // Both bounds are computed from the same nowDate instance, so they are relative to one
        // moment.
        dialog.getDatePicker().setMinDate(nowDate.h(122).n(nowDate.f().i()).p(nowDate.h().i()).c());
        dialog.getDatePicker().setMaxDate(nowDate.h(5).n(nowDate.f().k()).p(nowDate.h().k()).c());
        return dialog;
    }

    @Override
    public void handleIntent(Intent resultIntent) {

    }

    @Override
    public void onDataSnapshot(DataSnapshot dataSnapshot) {
        // Snapshots with an empty or missing key are ignored, and only the profile key leads to
        // any work.
        if (dataSnapshot != null
                && !TextUtils.isEmpty(dataSnapshot.getKey())) {

            if (IdUtils.idEquals(dataSnapshot.getKey(), "prof")) {
                // A profile change refreshes the target, reminders, widget and notification, then
                // redraws all four preference rows from the updated profile.
                new NotificationHelper.NotificationBuilder()
                        .refreshTarget(true)
                        .refreshReminders(true)
                        .refreshWidget(true)
                        .refreshNotification(true)
                        .build()
                        .execute(getActivity());

                setGenderSummary(findPreference(getString(R.string.gender_pref_key)));
                registerPreference(findPreference(getString(R.string.day_of_birth_pref_key)));
                updatePregnantCheckbox(findPreference(getString(R.string.is_pregnant_pref_key)));
                updateNursingCheckbox(findPreference(getString(R.string.is_nursing_pref_key)));
            }
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Results that arrive after the fragment is detached are dropped before any field is
        // touched.
        if (!isAdded()) return;

        // Each result is routed by its snapshot key. The record field is replaced on every update,
        // but updateIfLoaded runs only on the first update for that type.
        if (IdUtils.idEquals(dataSnapshot.getKey(), "trgt")) {
            dailyTarget = DatabaseRefs.readTarget(dataSnapshot, (DailyTarget) null);
            if (!hasTargetLoaded) {
                hasTargetLoaded = true;
                updateIfLoaded();
            }
        } else if (IdUtils.idEquals(dataSnapshot.getKey(), "wgt")) {
            weightRecord = DatabaseRefs.readWeight(dataSnapshot, (WeightEntry) null);
            if (!hasWeightLoaded) {
                hasWeightLoaded = true;
                updateIfLoaded();
            }
        } else if (IdUtils.idEquals(dataSnapshot.getKey(), "lfstl")) {
            lifestyleRecord = DatabaseRefs.readLifestyle(dataSnapshot, (LifestyleRecord) null);
            if (!hasLifestyleLoaded) {
                hasLifestyleLoaded = true;
                updateIfLoaded();
            }
        } else if (IdUtils.idEquals(dataSnapshot.getKey(), "wtr")) {
            waterRecord = DatabaseRefs.readWater(dataSnapshot, (WaterRecord) null);
            if (!hasWaterLoaded) {
                hasWaterLoaded = true;
                updateIfLoaded();
            }
        }
        // Pregnancy and nursing also refresh their checkbox on later updates. This re-enables a
        // checkbox that onCheckBoxChanged disabled while saving.
        if (IdUtils.idEquals(dataSnapshot.getKey(), "prgnc")) {
            pregnancyRecord = DatabaseRefs.readPregnancy(dataSnapshot, (PregnancyRecord) null);
            if (!hasPregnancyLoaded) {
                hasPregnancyLoaded = true;
                updateIfLoaded();
            } else {
                updatePregnantCheckbox(findPreference(getString(R.string.is_pregnant_pref_key)));
            }
        } else if (IdUtils.idEquals(dataSnapshot.getKey(), "nrsg")) {
            nursingRecord = DatabaseRefs.readNursing(dataSnapshot, (NursingRecord) null);
            if (!hasNursingLoaded) {
                hasNursingLoaded = true;
                updateIfLoaded();
            } else {
                updateNursingCheckbox(findPreference(getString(R.string.is_nursing_pref_key)));
            }
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
