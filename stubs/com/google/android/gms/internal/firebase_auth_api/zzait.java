// Stand-in for Firebase Auth's internal provider-credential holder (obfuscated zzait; Firebase Auth is not served by the registry): keeps the values it is made with.
package com.google.android.gms.internal.firebase_auth_api;

public class zzait {
    public final String idToken;
    public final String accessToken;
    public final String providerId;
    public final String authCode;
    public final String secret;
    public final String serverAuthCode;
    public final String tenantId;
    public final String nonce;
    public final String rawNonce;

    public zzait(String idToken, String accessToken, String providerId, String authCode, String secret,
                 String serverAuthCode, String tenantId, String nonce, String rawNonce) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.providerId = providerId;
        this.authCode = authCode;
        this.secret = secret;
        this.serverAuthCode = serverAuthCode;
        this.tenantId = tenantId;
        this.nonce = nonce;
        this.rawNonce = rawNonce;
    }
}
