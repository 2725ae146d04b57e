// Stand-in for Firebase Realtime Database (not served by the registry): a local JSON tree kept in memory and saved in the app's files dir.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;

/** Entry point: one database per process, stored in {@code <filesDir>/rtdb.json}. */
public class FirebaseDatabase {
    static final String FILE_NAME = "rtdb.json";

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    final LocalStore store;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        File dir = app.getApplicationContext().getFilesDir();
        this.store = new LocalStore(dir == null ? null : new File(dir, FILE_NAME));
    }

    /** The database of the default FirebaseApp; a new FirebaseApp (new process or test) gets a new one, read from the file. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    /**
     * The app is ignored here; Firebase keeps one instance per app.
     */
    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return getInstance();
    }

    /**
     * The URL is ignored here; Firebase keeps one instance per URL.
     */
    public static FirebaseDatabase getInstance(String url) {
        return getInstance();
    }

    public FirebaseApp getApp() {
        return app;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    public DatabaseReference getReference(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in FirebaseDatabase.getReference()");
        }
        return new DatabaseReference(this, Query.parsePath(path, true));
    }

    /** Data is always kept in the local file; nothing to switch. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
    }

    public void goOnline() {
    }

    public void goOffline() {
    }
}
