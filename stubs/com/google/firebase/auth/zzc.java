// Stand-in for Firebase Auth's generic OAuth credential (obfuscated zzc; Firebase Auth is not served by the registry): its values in the SDK's obfuscated fields (c provider, d id token, e access token, f a ready provider-credential holder, g nonce, h secret, i raw nonce).
package com.google.firebase.auth;

import com.google.android.gms.internal.firebase_auth_api.zzait;

public class zzc extends AuthCredential {
    public String c;
    public String d;
    public String e;
    public zzait f;
    public String g;
    public String h;
    public String i;

    @Override
    public String getProvider() {
        return c;
    }

    @Override
    public String getSignInMethod() {
        return c;
    }
}
