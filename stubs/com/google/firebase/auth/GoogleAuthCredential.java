// Stand-in for Firebase Auth (a sign-in service; not served by the registry): a credential of this provider, its values in the SDK's obfuscated fields.
package com.google.firebase.auth;

public class GoogleAuthCredential extends AuthCredential {
    public String c;
    public String d;

    @Override
    public String getProvider() {
        return GoogleAuthProvider.PROVIDER_ID;
    }

    @Override
    public String getSignInMethod() {
        return GoogleAuthProvider.PROVIDER_ID;
    }
}
