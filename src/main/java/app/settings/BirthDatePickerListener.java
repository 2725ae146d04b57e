/*
 * Handles the date chosen in the birthday picker. When the date differs from the stored birth
 * date, it logs the birth year to analytics, rebuilds the day's target with the new age and writes
 * the year and the start-of-day millis to the profile. It reads and replaces the target and the
 * per-day records held by the ProfilePreferenceFragment it was created with, so those fields must
 * already be loaded when a date is set.
 */
package app.settings;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;

import org.joda.time.DateTime;

import analytics.AnalyticsEvents;
import dates.DateFormats;
import remote.RemoteLogger;
import app.handlers.AppState;
import data.Database;
import app.sync.TargetSaver;
import target.TargetEntryBuilder;

public final class BirthDatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final ProfilePreferenceFragment profileFragment;
    /**
     * Birth date the picker opened with, in millis. It is compared with the picked start-of-day
     * millis, so picking the same date again writes nothing.
     */
    public final long previousDayOfBirth;


    public BirthDatePickerListener(ProfilePreferenceFragment profileFragment, long previousDayOfBirth) {
        this.profileFragment = profileFragment;
        this.previousDayOfBirth = previousDayOfBirth;
    }


    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, so month + 1 gives the Joda month. The picked day is
        // applied last, after the month change, and the time is cut to the start of the day so the
        // value can match the stored one.
        DateTime birthDate = new DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(dayOfMonth).withTimeAtStartOfDay();
        final long rawBirthDate = birthDate.getMillis();
        if (rawBirthDate != previousDayOfBirth) {
            profileFragment.host.notifyDataChanged();
            final int birthYear = birthDate.getYear();
            // Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(profileFragment.getActivity());
            String birthYearString = String.valueOf(birthYear);
            firebaseAnalytics.logEvent(AnalyticsEvents.AnalyticsEvent.BIRTH_YEAR, AnalyticsEvents.params(birthYearString));
            // Target record
            DailyRecord targetRecord = profileFragment.targetEntity;
            // An existing target not yet flagged as static is flagged and written back under its
            // own day key in the trgt node before the new target is built. This flagged record is
            // the one the builder and syncTarget receive as the previous target.
            if (targetRecord != null && !targetRecord.getWeightAndAgeIsStatic()) {
                targetRecord.setWeightAndAgeIsStatic(true);
                DateTime targetDay = new DateTime(targetRecord.getDay());
                RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("trgt")
                        .child(DateFormats.dayKey(targetDay)).setValue(targetRecord);
            }
            TargetEntryBuilder targetBuilder = new TargetEntryBuilder(
                profileFragment.profile, targetRecord, AppState.get().getSettings(),
                UserProfile.getAgeSafely(birthDate),
                profileFragment.weightEntity, profileFragment.lifestyleEntity,
                    profileFragment.waterEntity, profileFragment.pregnancyEntity, profileFragment.nursingEntity);
            targetBuilder.age = UserProfile.getAgeSafely(birthDate);
            Boolean notStatic = Boolean.FALSE;
            // Both static flags on the builder's working record are cleared before build(). The
            // result replaces the fragment's targetEntity and is synced against the previous
            // target.
            DailyRecord builtTarget = targetBuilder.record;
            builtTarget.setWeightAndAgeIsStatic(notStatic);
            builtTarget.setSumAmountIsStatic(notStatic);
            DailyRecord newTarget = targetBuilder.build();
            profileFragment.targetEntity = newTarget;
            TargetSaver.syncTarget(profileFragment.profile, newTarget, targetRecord);
            // Write
            Database.profileRef().child("brthY").setValue(birthDate.getYear());
            Database.profileRef().child("brthD").setValue(birthDate.getMillis());
        }
    }

}
