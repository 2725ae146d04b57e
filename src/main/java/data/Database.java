package data;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;

import remote.RemoteLogger;

/**
 * The signed-in user's settings under users/&lt;uid&gt;/prf: the profile (prof) and the
 * notification settings (noti). Someone must be signed in.
 */
public final class Database {

    /**
     * The instance holds no state; every path is built again on each call.
     */
    private static final Database INSTANCE = new Database();

    private Database() {
    }

    public static Database getInstance() {
        return INSTANCE;
    }

    /**
     * users/&lt;uid&gt;/prf/prof, read into UserProfile.
     */
    public static DatabaseReference profileRef() {
        return RemoteLogger.currentUserRef().child("prf").child("prof");
    }

    /**
     * users/&lt;uid&gt;/prf/noti, read into ReminderSettings (mute, vibrt, led, ...).
     */
    public static DatabaseReference notificationRef() {
        return RemoteLogger.currentUserRef().child("prf").child("noti");
    }

    /**
     * Reads the profile once; the listener gets the prf/prof snapshot (UserProfile.parseProfile
     * reads it).
     */
    public void loadProfile(ValueEventListener listener) {
        // Fires once with the current value, then detaches; later changes are not delivered.
        profileRef().addListenerForSingleValueEvent(listener);
    }

    /**
     * Replaces the stored profile with this one.
     */
    public void saveProfile(UserProfile profile) {
        // setValue overwrites all of prf/prof, so fields missing from this profile are removed.
        profileRef().setValue(profile);
    }
}
