// Stand-in for Firebase Auth (a sign-in service; not served by the registry): a credential of this provider, its values in the SDK's obfuscated fields.
package com.google.firebase.auth;

public class FacebookAuthCredential extends AuthCredential {
    public String c;

    @Override
    public String getProvider() {
        return FacebookAuthProvider.PROVIDER_ID;
    }

    @Override
    public String getSignInMethod() {
        return FacebookAuthProvider.PROVIDER_ID;
    }
}
