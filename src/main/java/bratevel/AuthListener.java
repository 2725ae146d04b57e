package bratevel;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import remote.RemoteLogger;

/**
 * Waits for the signed-in user, then reads the user's preferences node ("prf") with
 * {@link ProfileListener}. Without a user the sync ends.
 */
public final class AuthListener implements FirebaseAuth.AuthStateListener {
    public final SyncManager syncManager;

    public AuthListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        final SyncManager s = syncManager;
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        // The auth listener is one-shot: it goes with the other listeners before the next step.
        s.cancelListeners();
        // A cancelled sync stops here, after its listeners are gone.
        if (s.cancelled) {
            return;
        }
        // Nobody signed in: nothing to read, the sync ends.
        if (user == null) {
            s.stop();
            return;
        }
        // Later steps build their paths from this user.
        s.syncState.user = user;
        s.profileRef = RemoteLogger.userRef(user).child("prf");
        s.profileListener = new ProfileListener(s);
        // A value listener, not a single read; it stays attached until the next step calls
        // cancelListeners.
        s.profileRef.addValueEventListener(s.profileListener);
    }
}
