package app;

import android.content.Context;

import com.google.firebase.auth.FirebaseUser;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import dates.DateFormats;
import e.CrashLogger;
import remote.RemoteLogger;

/**
 * Entry to the first-use setup of a new account (the quick goal screen, when the signed-in user
 * has no target stored yet).
 */
public final class AppContext {

    /** Day before 1900: a target on this day holds from the start and marks first use as done. */
    public static final long FIRST_TARGET_DAY = -5364666000000L;

    /**
     * Sync has no fields, so one shared instance serves every caller.
     */
    private static final Sync SYNC = new Sync();

    private AppContext() {
    }

    public static Sync sync() {
        return SYNC;
    }

    /** Writes the first data of a new account. */
    public static final class Sync {

        /**
         * Writes the profile unit (prf/prof/unit) and the first target, under "trgt" and its sum
         * alone under "trgt-i", on the day key of FIRST_TARGET_DAY, in one update. The target's
         * sum is the goal (static, as the user chose it); the other parts are stored as given
         * (null leaves them out).
         *
         * @param caller a code of the screen starting the setup (first use passes 20), named in
         *               the logged failure
         */
        public void startSync(Context context, FirebaseUser user, int unitId, long goalNl, int caller,
                              Long weightAndAgeNl, Long lifestyleNl, Long weatherNl) {
            // Without a user there is no users/<uid> path to write. The call is logged with the
            // caller's code and nothing is written.
            if (user == null) {
                CrashLogger.logException(new IllegalStateException("startSync without a user, caller " + caller));
                return;
            }
            // Midnight of that day in the default zone, so the record's day and the key it is
            // written under name the same day.
            DateTime day = new DateTime(FIRST_TARGET_DAY).withTimeAtStartOfDay();
            String dayKey = DateFormats.format(day);
            // Each optional part gets its FALSE flag only when the part is given, so a missing
            // part leaves out both value and flag. Only the goal carries TRUE.
            DailyRecord target = new DailyRecord(day,
                    weightAndAgeNl, weightAndAgeNl == null ? null : Boolean.FALSE,
                    lifestyleNl, lifestyleNl == null ? null : Boolean.FALSE,
                    weatherNl, weatherNl == null ? null : Boolean.FALSE,
                    goalNl, Boolean.TRUE);
            // All three paths go in one updateChildren call, so they are applied together. The
            // profile unit and the first target cannot disagree.
            Map<String, Object> updates = new HashMap<>();
            updates.put("prf/prof/unit", unitId);
            updates.put("trgt/" + dayKey, target);
            updates.put("trgt-i/" + dayKey, goalNl);
            // The listener only logs. A failed setup is not retried here.
            RemoteLogger.userRef(user).updateChildren(updates, (error, ref) -> {
                if (error != null) {
                    CrashLogger.logException(new RuntimeException("first-use setup failed, caller " + caller, error.toException()));
                }
            });
        }
    }
}
