// Stand-in for Firebase Auth (a sign-in service; not served by the registry): one local user kept in SharedPreferences.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();

    public abstract String getSignInMethod();
}
