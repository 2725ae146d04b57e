// Stand-in for FirebaseUI Auth's AuthUI (sign-in UI, not served): its sign-in intent opens the stand-in KickoffActivity; signing out signs the local user out of the Auth stand-in.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

public final class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Builds the intent of the sign-in screen, which answers its caller with an IdpResponse. */
    public final class SignInIntentBuilder {
        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), KickoffActivity.class);
        }
    }

    /** Signs the current user out; the task is complete at once. */
    public Task<Void> signOut(Context context) {
        // Only Auth is signed out, at once; FirebaseUI's signOut also signs out of providers.
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }
}
