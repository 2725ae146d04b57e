// Stand-in for Firebase Auth (a sign-in service; not served by the registry): one local user kept in SharedPreferences.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

/**
 * The local user, anonymous until signed in with a credential; display name, photo and that
 * credential's provider are kept in the stand-in's preferences.
 */
public class FirebaseUser implements UserInfo {
    private static final String KEY_NAME = "display_name";
    private static final String KEY_PHOTO = "photo_uri";
    static final String KEY_PROVIDER = "provider";

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return null;
    }

    public String getPhoneNumber() {
        return null;
    }

    public String getDisplayName() {
        return auth.prefs.getString(KEY_NAME, null);
    }

    public Uri getPhotoUrl() {
        String photo = auth.prefs.getString(KEY_PHOTO, null);
        return photo == null ? null : Uri.parse(photo);
    }

    public boolean isAnonymous() {
        return auth.prefs.getString(KEY_PROVIDER, null) == null;
    }

    public String getProviderId() {
        return "firebase";
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored and a new token is made each call; Firebase returns a
        // server-signed JWT.
        long now = System.currentTimeMillis();
        String token = "local." + uid + "." + Long.toString(now, 36);
        return FirebaseAuth.complete(new GetTokenResult(token, now / 1000, now / 1000 + 3600));
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        android.content.SharedPreferences.Editor editor = auth.prefs.edit();
        if (request.displayNameSet) {
            editor.putString(KEY_NAME, request.getDisplayName());
        }
        if (request.photoUriSet) {
            editor.putString(KEY_PHOTO, request.getPhotoUri() == null ? null : request.getPhotoUri().toString());
        }
        editor.apply();
        return FirebaseAuth.complete(null);
    }

    /** The local user signs in with no outside provider: its one entry is itself. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }

    /** Linking keeps the same local user, now with the credential's provider; no outside account is checked. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.signInWithCredential(credential);
    }

    public Task<Void> reload() {
        return FirebaseAuth.complete(null);
    }
}
