// Stand-in for Firebase Auth (a sign-in service; not served by the registry): one local user kept in SharedPreferences.
package com.google.firebase.auth;

public class GithubAuthProvider {
    public static final String PROVIDER_ID = "github.com";
}
