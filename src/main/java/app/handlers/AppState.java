package app.handlers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zipoapps.premiumhelper.PremiumHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's session state, which most jobs wait on: who is signed in, whether that user's data
 * (the current {@link AppSession}) is loaded, and whether the database is connected. Parts of the
 * app register an {@link AuthStateListener} under a key and hear, on the main thread, onReady()
 * once the sign-in is checked and a signed-in user's data is loaded (posted at once when that is
 * already so), the sign-in changes, and later changes of the user's data. The state starts itself at its
 * first use, and starts afresh when the process' FirebaseApp changes.
 */
public final class AppState {

    /** The registered listeners by key; {@link AppSession#cache} is this same map. */
    static final Map<String, AuthStateListener> LISTENERS =
            Collections.synchronizedMap(new LinkedHashMap<String, AuthStateListener>());

    /**
     * The FirebaseApp this state was started for. When FirebaseApp.getInstance() returns a
     * different instance, start() resets everything.
     */
    private static FirebaseApp startedFor;
    private static Handler main;
    private static AppSession current;
    /** The last answer of .info/connected; true until its first answer. */
    private static volatile boolean connected = true;

    private AppState() {
    }

    /**
     * Starts the state at first use: reads the signed-in user, starts loading that user's session
     * and listens to sign-in changes and .info/connected. Returns the current session, or null
     * when nobody is signed in.
     */
    private static synchronized AppSession start() {
        FirebaseApp app = FirebaseApp.getInstance();
        // Compared by identity, so a new FirebaseApp instance restarts the state: the old session
        // is closed, listeners are dropped, and both Firebase listeners are added again.
        if (app != startedFor) {
            if (current != null) {
                current.close();
            }
            startedFor = app;
            // Listeners registered before a restart are dropped and must register again. Otherwise
            // they would hear events of the new app.
            LISTENERS.clear();
            main = new Handler(Looper.getMainLooper());
            // Counts as online until the new app's .info/connected first answers.
            connected = true;
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            current = user == null ? null : new AppSession(user);
            // Added once per FirebaseApp. A listener on an earlier app's auth may still fire, and
            // onAuthChanged ignores it.
            auth.addAuthStateListener(AppState::onAuthChanged);
            FirebaseDatabase.getInstance().getReference(".info/connected")
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            Boolean value = snapshot.getValue(Boolean.class);
                            // A null value counts as offline.
                            connected = value != null && value;
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
        }
        return current;
    }

    // ---- listeners

    /**
     * Registers the listener under the key, replacing one of the same key. When the sign-in is
     * already settled (see {@link #isSettled()}), onReady() is posted to it at once.
     */
    public static void addListener(final String key, final AuthStateListener listener) {
        start();
        LISTENERS.put(key, listener);
        // The check is made again inside the posted task. If the key was replaced or removed, or
        // the state is no longer settled (a new user's session is loading), nothing is sent, and
        // notifyReady() sends onReady() later.
        if (isSettled()) {
            main.post(() -> {
                if (LISTENERS.get(key) == listener && isSettled()) {
                    listener.onReady();
                }
            });
        }
    }

    /** Same as {@link #addListener}. */
    public static void register(String key, AuthStateListener listener) {
        addListener(key, listener);
    }

    public static void removeListener(String key) {
        LISTENERS.remove(key);
    }

    /** Same as {@link #removeListener}. */
    public static void unregister(String key) {
        removeListener(key);
    }

    /** Same as {@link #removeListener}. */
    public static void remove(String key) {
        removeListener(key);
    }

    /**
     * Iterating a synchronized map needs its lock, so callbacks work on a copy. Listeners may then
     * add or remove keys without a ConcurrentModificationException.
     */
    private static Map<String, AuthStateListener> registered() {
        synchronized (LISTENERS) {
            return new LinkedHashMap<>(LISTENERS);
        }
    }

    /**
     * Identity check. An entry that was removed, or replaced under the same key, since the copy
     * was made is skipped.
     */
    private static boolean stillRegistered(Map.Entry<String, AuthStateListener> entry) {
        return LISTENERS.get(entry.getKey()) == entry.getValue();
    }

    /** Tells every listener (main thread) that the sign-in is settled: onReady(). */
    private static void notifyReady() {
        for (Map.Entry<String, AuthStateListener> entry : registered().entrySet()) {
            // Checked for each listener, because an earlier listener's callback may change the
            // sign-in.
            if (stillRegistered(entry) && isSettled()) {
                entry.getValue().onReady();
            }
        }
    }

    /** A sign-in change (main thread): the session of the new user, if any, replaces the old one. */
    private static void onAuthChanged(FirebaseAuth auth) {
        FirebaseUser user = auth.getCurrentUser();
        AppSession old;
        synchronized (AppState.class) {
            // Auth callbacks from an earlier FirebaseApp's auth are ignored.
            if (auth != FirebaseAuth.getInstance()) {
                return;
            }
            old = current;
            // Same uid, including nobody before and after, means no change, so nothing is closed
            // or told.
            if (TextUtils.equals(old == null ? null : old.firebaseUser.getUid(),
                    user == null ? null : user.getUid())) {
                return;
            }
            if (old != null) {
                old.close();
            }
            current = user == null ? null : new AppSession(user);
        }
        // For each listener, in this order: onSignedOut(old user), onSignedIn(new user),
        // onUserChanged(). These run outside the lock.
        for (Map.Entry<String, AuthStateListener> entry : registered().entrySet()) {
            if (old != null && stillRegistered(entry)) {
                entry.getValue().onSignedOut(old.firebaseUser);
            }
            if (user != null && stillRegistered(entry)) {
                entry.getValue().onSignedIn(user);
            }
            if (stillRegistered(entry)) {
                entry.getValue().onUserChanged();
            }
        }
        // Signing out settles at once. A new user settles only when its session calls
        // sessionLoaded().
        if (user == null) {
            notifyReady();
        }
    }

    /** Called by the session (main thread) once all its first answers came. */
    static void sessionLoaded(AppSession session) {
        // A closed or replaced session may still report, and is ignored.
        if (session == current) {
            notifyReady();
        }
    }

    /** Called by a loaded session (main thread) for each later change of its data. */
    static void dataChanged(AppSession session, DataSnapshot snapshot) {
        for (Map.Entry<String, AuthStateListener> entry : registered().entrySet()) {
            // Checked for each listener, since a callback may change the signed-in user.
            if (session == current && stillRegistered(entry)) {
                entry.getValue().onDataChanged(snapshot);
            }
        }
    }

    /** Runs the task on the main thread after the delay. */
    static void postDelayed(Runnable task, long delayMillis) {
        // main is set only by start(), which this method does not call.
        main.postDelayed(task, delayMillis);
    }

    static void cancel(Runnable task) {
        main.removeCallbacks(task);
    }

    // ---- status

    /**
     * The sign-in is checked and, for a signed-in user, that user's data is loaded (so also when
     * nobody is signed in): when listeners get onReady().
     */
    private static boolean isSettled() {
        AppSession session = start();
        // Nobody signed in counts as settled.
        return session == null || session.loaded;
    }

    /** A user is signed in and that user's session is loaded. */
    public static boolean isReady() {
        AppSession session = start();
        return session != null && session.loaded;
    }

    /** A user is signed in to FirebaseAuth (the session may still be loading). */
    public static boolean isSignedIn() {
        start();
        // Asks FirebaseAuth directly, so this can differ from hasSession() until onAuthChanged()
        // has run.
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /** Same as {@link #isSignedIn()}. */
    public static boolean isLoggedIn() {
        return isSignedIn();
    }

    /** True when there is a session for the signed-in user (loaded or not). */
    public static boolean hasSession() {
        return start() != null;
    }

    /** Same as {@link #isReady()}. */
    public static boolean isLoaded() {
        return isReady();
    }

    /** Same as {@link #isReady()}. */
    public static boolean isDataLoaded() {
        return isReady();
    }

    /** Same as {@link #isReady()}. */
    public static boolean isSessionLoaded() {
        return isReady();
    }

    /** Same as {@link #isReady()}. */
    public static boolean isInitialized() {
        return isReady();
    }

    /** Same as {@link #isReady()}. */
    public static boolean isDataHolderLoaded() {
        return isReady();
    }

    /** Same as {@link #isReady()}. */
    public static boolean isInstanceReady() {
        return isReady();
    }

    /** True while the loaded session's listeners keep it in sync: same as {@link #isReady()}. */
    public static boolean isSyncing() {
        return isReady();
    }

    /** The state in words, for log messages. */
    public static String getDataHolderState() {
        return "signedIn=" + isSignedIn() + " session=" + hasSession() + " loaded=" + isReady()
                + " online=" + isOnline();
    }

    /** The last answer of .info/connected (true before its first answer). */
    public static boolean isOnline() {
        start();
        return connected;
    }

    /**
     * Not connected. Offline, writes and queries get no server answer, so callers then pair
     * their listeners with a timeout (and the loads use child events with a timer).
     */
    public static boolean isOffline() {
        return !isOnline();
    }

    /** Same as {@link #isOffline()}. */
    public static boolean useWriteTimeout() {
        return isOffline();
    }

    /** Same as {@link #isOffline()}. */
    public static boolean useTimedLoad() {
        return isOffline();
    }

    /** Same as {@link #isOffline()}. */
    public static boolean shouldScheduleTimeout() {
        return isOffline();
    }

    /** Same as {@link #isOffline()}. */
    public static boolean isSlowQueryMode() {
        return isOffline();
    }

    /** Same as {@link #isOffline()}. */
    public static boolean useChildEvents() {
        return isOffline();
    }

    /** Whether the user has an active premium purchase. */
    public static boolean isPremium() {
        // Independent of the session state and does not start it.
        return PremiumHelper.getInstance().hasActivePurchase();
    }

    // ---- the current session

    /** The signed-in user's session, or null when nobody is signed in. */
    public static AppSession getInstance() {
        // Each of these getters starts the state on first use.
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession current() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession get() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession instance() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession getSession() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession session() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession getUserManager() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession getDataHolder() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession getUser() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession getState() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession getAccount() {
        return start();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSession getRuntimeState() {
        return start();
    }
}
