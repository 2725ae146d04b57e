package remote;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import util.TextSanitizer;

/**
 * The root of one user's data in the database, users/&lt;uid&gt;, which holds prf, drnk, drnk-i,
 * trgt, trgt-i, wgt, lfstl, wtr, prgnc, nrsg, cps, avmt-gls and the partner nodes. The class name
 * is the one most callers use; it logs nothing.
 */
public final class RemoteLogger {

    private RemoteLogger() {
    }

    /**
     * users/&lt;uid of the user&gt;; the user must not be null.
     */
    public static DatabaseReference userRef(FirebaseUser user) {
        // Throws NullPointerException on a null user.
        return userRef(user.getUid());
    }

    /**
     * users/&lt;uid&gt;.
     */
    public static DatabaseReference userRef(String uid) {
        // Built from the default database instance on every call.
        return FirebaseDatabase.getInstance().getReference().child("users").child(uid);
    }

    /**
     * users/&lt;uid&gt; of the signed-in user; someone must be signed in.
     */
    public static DatabaseReference currentUserRef() {
        // Throws when nobody is signed in, since getCurrentUser() then gives null. It uses the raw
        // uid, unlike currentUserId().
        return userRef(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * The signed-in user's uid, or null when nobody is signed in or the uid is blank.
     */
    public static String currentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : TextSanitizer.sanitize(user.getUid());
    }
}
