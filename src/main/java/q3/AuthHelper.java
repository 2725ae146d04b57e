package q3;

import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import data.Database;
import remote.RemoteLogger;
import util.TextSanitizer;

/**
 * The signed-in account and the nodes that the account, team, first-use, reminder-times and
 * preference screens read and write. The paths come from RemoteLogger and Database; the node
 * getters need someone signed in.
 */
public final class AuthHelper {

    private AuthHelper() {
    }

    /** The signed-in user's uid, or null when nobody is signed in. */
    public static String getUid() {
        // Taken from RemoteLogger, which sanitizes the uid, so a blank uid also reads as null
        // here.
        return RemoteLogger.currentUserId();
    }

    /** The signed-in user's display name, or null when there is none. */
    public static String getDisplayName() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Only a missing user is checked here; the name goes through TextSanitizer, as the uid
        // does.
        return user == null ? null : TextSanitizer.sanitize(user.getDisplayName());
    }

    /** The signed-in user's photo, or null when there is none. */
    public static Uri getPhotoUrl() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getPhotoUrl();
    }

    /** The database root, for multi-path updates and .info/connected. */
    public static DatabaseReference getRootRef() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * A path under the signed-in user's root, e.g. "prf/noti/vibrt" from a preference's XML.
     */
    public static DatabaseReference getReference(String path) {
        // The path may hold several segments separated by slashes. Throws when nobody is signed
        // in, since currentUserRef reads the uid of a null user.
        return RemoteLogger.currentUserRef().child(path);
    }

    /** prf/prof, the profile. */
    public static DatabaseReference getUserProfileRef() {
        return Database.profileRef();
    }

    /** prf/flg, the flags (UserPreferences). */
    public static DatabaseReference getUserFlagsRef() {
        // The same node as getReference("prf/flg").
        return RemoteLogger.currentUserRef().child("prf").child("flg");
    }

    /** trgt-i, the day targets as Long amounts. */
    public static DatabaseReference getTargetsRef() {
        return RemoteLogger.currentUserRef().child("trgt-i");
    }

    /** drnk-i, the day totals as Long amounts. */
    public static DatabaseReference getIntakesRef() {
        return RemoteLogger.currentUserRef().child("drnk-i");
    }

    /** pub/users/&lt;uid&gt;, the public team record. */
    public static DatabaseReference getPublicUserRef() {
        // Needs someone signed in: getUid() gives null otherwise.
        return getRootRef().child("pub").child("users").child(getUid());
    }

    /**
     * users/&lt;uid&gt;/frnds, the signed-in user's team friends: one child per friend, keyed by the
     * friend's uid (the value is the time the friend was added). Their records are
     * pub/users/&lt;friend uid&gt;.
     */
    public static DatabaseReference getFriendsRef() {
        return RemoteLogger.currentUserRef().child("frnds");
    }

    /** pub/users/&lt;uid&gt; of any user, e.g. a friend's team record. */
    public static DatabaseReference getPublicUserRef(String uid) {
        return getRootRef().child("pub").child("users").child(uid);
    }

    /** prf/rmdr/tms of the signed-in user, the reminding times by weekday key. */
    public static DatabaseReference getRemindingTimesRef() {
        // Signed-in user only; the uid overload reads another user's times.
        return getRemindingTimesRef(getUid());
    }

    /** users/&lt;uid&gt;/prf/rmdr/tms. */
    public static DatabaseReference getRemindingTimesRef(String uid) {
        return RemoteLogger.userRef(uid).child("prf").child("rmdr").child("tms");
    }

    /** The user's newest trgt entry (DailyRecord), a query of at most one child. */
    public static Query queryFor(FirebaseUser user) {
        // orderByKey with limitToLast(1) keeps the entry with the largest key, and an empty trgt
        // node yields no child. The user must not be null.
        return RemoteLogger.userRef(user).child("trgt").orderByKey().limitToLast(1);
    }
}
