package database;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.joda.time.DateTime;

import dates.DateFormats;
import prefs.PreferenceReader;

/**
 * References of the signed-in user's day-keyed settings that the daily target writes.
 */
public final class ReminderScheduler {

    private ReminderScheduler() {
    }

    /** The lifestyle of the day: users/&lt;uid&gt;/lfstl/&lt;yyyy-MM-dd&gt; (the category id). */
    public static DatabaseReference getLifestyleRef(DateTime day) {
        // One child per day key, so every instant of a calendar day maps to the same node.
        return PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "lfstl")
                .child(DateFormats.format(day));
    }
}
