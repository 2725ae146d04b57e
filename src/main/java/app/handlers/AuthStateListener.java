package app.handlers;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/**
 * A part of the app that waits on the session state: registered under a key with
 * AppState.addListener, it hears when the state is ready and what changes after that.
 */
public interface AuthStateListener {

    /** The sign-in is checked and, for a signed-in user, the session's data is loaded. */
    void onReady();

    /** Another user (or none) is now signed in; the state is checked again. */
    void onUserChanged();

    /** The signed-in user's data changed. */
    void onDataChanged(DataSnapshot snapshot);

    /**
     * Called with the new user, after onSignedOut() and before onUserChanged().
     */
    void onSignedIn(FirebaseUser user);

    /**
     * Called with the user signed in before the change, before onSignedIn().
     */
    void onSignedOut(FirebaseUser lastUser);
}
