package prefs;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import remote.RemoteLogger;

/**
 * One named node under a user's root, users/&lt;uid&gt;/&lt;key&gt; (e.g. "trgt", "trgt-i", "wgt",
 * "lfstl", "wtr", "prgnc", "nrsg"), for the callers that query it, mostly through TargetQuery.
 */
public final class PreferenceReader {

    private PreferenceReader() {
    }

    /**
     * users/&lt;uid of the user&gt;/&lt;key&gt;; the user must not be null.
     */
    public static DatabaseReference reference(FirebaseUser user, String key) {
        // The user is not checked for null here; callers must pass a signed-in one.
        return RemoteLogger.userRef(user).child(key);
    }

    /** Same as reference. */
    public static DatabaseReference query(FirebaseUser user, String key) {
        // A second name only: the plain reference, with no ordering or limit.
        return reference(user, key);
    }
}
