/*
 * Final step of a chain of one-shot database reads that saves the goal calculator's result. It
 * parses the nursing state, then reaches each earlier value by walking the outer links every step
 * keeps (this.outer.outer.outer is the UnitSaveCallback, for example). It builds the day's
 * DailyRecord from the host's inputs and the stored lifestyle, weather, pregnancy and nursing
 * data, then saves the target, profile and weight entry. Finally it logs analytics and closes the
 * activity with RESULT_OK; when the fragment is no longer resumed it only clears the loading flag.
 */
package app.goal;

import e.CrashLogger;
import parsers.NursingStateReader;
import data.Database;
import app.sync.TargetSaver;
import app.sync.WeightRepository;
import units.UnitSystem;
import model.AmountSource;
import model.Gender;
import target.TargetEntryBuilder;
import achievements.AchievementState;
import achievements.WeightQueries;
import analytics.AnalyticsEvents;
import diary.DailyTargetFragment;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.google.firebase.analytics.FirebaseAnalytics;

import android.app.Activity;
import android.content.Context;

import java.util.Calendar;

import org.joda.time.DateTime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class GoalCompleteSaveCallback implements ValueEventListener {
    public final PrefSaveCallback outer;

    /**
     * Pregnancy state parsed by PrefSaveCallback, passed unchanged to TargetEntryBuilder.
     */
    public final PregnancyState pregnancy;

    public GoalCompleteSaveCallback(PrefSaveCallback outer, PregnancyState pregnancy) {
        this.outer = outer;
        this.pregnancy = pregnancy;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        NursingState nursingState = NursingStateReader.parse(snapshot);
        UnitSaveCallback unitCb = this.outer.outer.outer;
        WeightSaveCallback weightCb = unitCb.outer.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;

        // Checked before any write, so a page paused mid-chain saves nothing.
        if (!goalDateCb.fragment.resumed) {
            goalDateCb.fragment.loading = false;
            return;
        }

        // Target state derived from the stored reminder settings at the goal day; its day is
        // compared with the newest stored record below, and it is passed to every save call.
        AchievementState target = WeightQueries.stateAt(weightCb.reminder, goalDateCb.time);

        UnitSystem unitType = goalDateCb.fragment.host.getUnit();
        Gender gender = goalDateCb.fragment.host.getGender();
        // a fixed fallback date is used when no weight entry was loaded
        Long offset = (unitCb.drinkLog == null ? new DateTime(-5364666000000L).withTimeAtStartOfDay() : goalDateCb.time).getMillis();
        // the weight entry stores grams
        int weight = goalDateCb.fragment.host.getWeightInGrams();
        // Milliseconds since midnight of the current moment, stored with the new weight entry.
        Integer current = new DateTime().getMillisOfDay();
        DrinkLog drinkLog = new DrinkLog(offset, weight, current);
        int age = goalDateCb.fragment.host.getAge();
        // This ReminderFetchCallback holds the record stored under the available date, used as the
        // builder's base and as the previous target when syncing; its outer.outer.time is the goal
        // day.
        ReminderFetchCallback reminderCb = weightCb.outer.outer;
        DateTime time = reminderCb.outer.outer.time;
        // Combines that stored record with the entered unit, age and weight and the day's stored
        // context into a new record.
        TargetEntryBuilder builder = new TargetEntryBuilder(
                time,
                reminderCb.record,
                unitType,
                age,
                drinkLog,
                // the activity chosen on the calculator's page, as its result page shows it; an own
                // goal is built with the stored activity
                goalDateCb.source == AmountSource.Calculated ? new DayLifestyle(time.getMillis(), goalDateCb.fragment.host.getMode()) : this.outer.outer.dayLifestyle,
                this.outer.weather,
                this.pregnancy,
                nursingState);

        // The same GoalDateCallback as goalDateCb, reached through the UnitSaveCallback's links.
        GoalDateCallback callback = unitCb.outer.outer.outer.outer.outer.outer;

        // Own goal: the entered amount becomes a fixed weight-and-age amount. Calculated goal: no
        // part is fixed, so every part follows the inputs.
        if (callback.source != AmountSource.Calculated) {
            builder.record.setWeightAndAgeAmount(callback.amount);
            builder.record.setWeightAndAgeIsStatic(Boolean.TRUE);
            builder.record.setSumAmountIsStatic(Boolean.FALSE);
        } else {
            builder.record.setWeightAndAgeIsStatic(Boolean.FALSE);
            // the chosen activity and the sum follow the inputs, as shown
            builder.record.setLifestyleIsStatic(Boolean.FALSE);
            builder.record.setSumAmountIsStatic(Boolean.FALSE);
            // The chosen activity is stored as the day's lifestyle, as the diary's target page
            // stores one.
            DailyTargetFragment.saveLifestyle(target, this.outer.outer.dayLifestyle, builder.lifestyle);
        }

        DailyRecord record = builder.build();

        // the target in force on the day before the change
        TargetSaver.syncTarget(target, record, reminderCb.record);

        // NOT_SET leaves the profile's stored gender as it is.
        if (gender != Gender.NOT_SET) {
            this.outer.outer.outer.outer.profile.setGender(gender.id);
        }

        // An age of -1 means none was entered, and the stored birth date is kept.
        if (age != -1) {
            UserProfile.setDayAndYearOfBirthFromAge(this.outer.outer.outer.outer.profile, age);
        }

        // Saved after both optional updates, so one write carries both.
        Database.getInstance().saveProfile(this.outer.outer.outer.outer.profile);

        // The new weight entry is synced against the one loaded for the goal day, which is null
        // when none was stored.
        WeightRepository.syncWeight(target, drinkLog, this.outer.outer.outer.drinkLog);

        final Context context = goalDateCb.fragment.getContext();
        // Birth year is the current calendar year minus the entered age; an age of 30 logs the
        // current year minus 30.
        FirebaseAnalytics.getInstance(context).logEvent(AnalyticsEvents.AnalyticsEvent.BIRTH_YEAR, AnalyticsEvents.value(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - age)));

        // Goal analytics are logged only when the target date is not before the stored record's
        // day (or always, when no target is stored yet).
        DailyRecord latest = this.outer.outer.outer.outer.outer.outer.record;
        if (latest == null || target.day.getMillis() >= latest.getDay()) {
            AnalyticsEvents.logGoalAmount(DailyRecord.getSumAmountSafely(record, UserProfile.getUnitTypeSafely(this.outer.outer.outer.outer.profile)), goalDateCb.fragment.getContext());
            // The logged source follows the built record's flag: Custom when its sum is static,
            // otherwise Calculated.
            AnalyticsEvents.logGoalSource(goalDateCb.fragment.getContext(), record.getSumAmountIsStatic() ? AmountSource.Custom : AmountSource.Calculated);
        }

        // Checked again before closing, so a page that paused during the saves only clears
        // loading.
        GoalCalculatorFragment f = goalDateCb.fragment;
        if (!f.resumed) {
            f.loading = false;
            return;
        }

        // getActivity is null once the fragment is detached; the saves then stand but nothing is
        // closed.
        Activity a = f.getActivity();
        if (a != null) {
            a.setResult(Activity.RESULT_OK);
            a.finish();
        }
    }

    /**
     * A failed nursing read is logged and clears loading; nothing is built or saved.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
        CrashLogger.logException(error.toException());
        UnitSaveCallback unitCb = this.outer.outer.outer;
        WeightSaveCallback weightCb = unitCb.outer.outer;
        GoalDateCallback goalDateCb = weightCb.outer.outer.outer.outer;
        goalDateCb.fragment.loading = false;
    }
}
