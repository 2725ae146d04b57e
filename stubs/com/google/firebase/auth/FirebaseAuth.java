// Stand-in for Firebase Auth (a sign-in service; not served by the registry): one local user kept in SharedPreferences.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One local user whose uid is made once and kept; signed in unless signOut() was called. */
public class FirebaseAuth {
    static final String PREFS = "firebase_auth_stand_in";
    private static final String KEY_UID = "uid";
    private static final String KEY_SIGNED_OUT = "signed_out";
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth instance;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private final FirebaseApp app;
    final SharedPreferences prefs;
    private final FirebaseUser user;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        this.prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                sb.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            }
            uid = sb.toString();
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        this.user = new FirebaseUser(this, uid);
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /**
     * The app argument is ignored and the process's default app is used, unlike Firebase Auth,
     * which returns the instance bound to the app it is given.
     */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        return getInstance();
    }

    public FirebaseApp getApp() {
        return app;
    }

    public FirebaseUser getCurrentUser() {
        // A user exists from the first call, before any sign-in, whereas in Firebase Auth the
        // current user stays null until a sign-in succeeds.
        return prefs.getBoolean(KEY_SIGNED_OUT, false) ? null : user;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Signs the local user (back) in, anonymous: without the provider of an earlier sign-in. */
    public Task<AuthResult> signInAnonymously() {
        // Signing in anonymously after signOut gives back the same stored uid, where Firebase Auth
        // would make a new anonymous user.
        prefs.edit().remove(FirebaseUser.KEY_PROVIDER).apply();
        return signIn();
    }

    /** Any credential signs the same local user in, with the credential's provider. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        prefs.edit().putString(FirebaseUser.KEY_PROVIDER, credential.getProvider()).apply();
        return signIn();
    }

    public void signOut() {
        prefs.edit().putBoolean(KEY_SIGNED_OUT, true).apply();
        notifyListeners();
    }

    private Task<AuthResult> signIn() {
        boolean wasSignedOut = prefs.getBoolean(KEY_SIGNED_OUT, false);
        prefs.edit().putBoolean(KEY_SIGNED_OUT, false).apply();
        if (wasSignedOut) {
            notifyListeners();
        }
        AuthResult result = () -> user;
        return complete(result);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(() -> {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(this);
                }
            });
        }
    }

    static <T> Task<T> complete(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setResult(result));
        return source.getTask();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
