// Stand-in for FirebaseUI Auth's IdpResponse (sign-in UI, not served): the sign-in screen's answer in its result intent, the provider's token from which the credential to link is made.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthCredential;

public final class IdpResponse {

    private static final String EXTRA_IDP_TOKEN = "extra_idp_token";

    private final String idpToken;

    IdpResponse(String idpToken) {
        this.idpToken = idpToken;
    }

    /** The answer in a sign-in result, or null when the user left the sign-in. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || resultIntent.getStringExtra(EXTRA_IDP_TOKEN) == null) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_IDP_TOKEN));
    }

    /** The provider's credential (the stand-in signs in with Google) for the signed-in user. */
    public AuthCredential getCredentialForLinking() {
        // Always Google here; FirebaseUI's matches the provider the user signed in with.
        GoogleAuthCredential credential = new GoogleAuthCredential();
        credential.c = idpToken;
        return credential;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_IDP_TOKEN, idpToken);
    }
}
