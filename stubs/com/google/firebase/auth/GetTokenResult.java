// Stand-in for Firebase Auth (a sign-in service; not served by the registry): one local user kept in SharedPreferences.
package com.google.firebase.auth;

/** An ID token for the local user (a plain string, not signed). */
public class GetTokenResult {
    private final String token;
    private final long issuedAt;
    private final long expiration;

    GetTokenResult(String token, long issuedAtSeconds, long expirationSeconds) {
        this.token = token;
        this.issuedAt = issuedAtSeconds;
        this.expiration = expirationSeconds;
    }

    public String getToken() {
        return token;
    }

    public long getIssuedAtTimestamp() {
        return issuedAt;
    }

    public long getExpirationTimestamp() {
        return expiration;
    }

    /**
     * Fixed even after credential sign-in, unlike Firebase.
     */
    public String getSignInProvider() {
        return "anonymous";
    }
}
