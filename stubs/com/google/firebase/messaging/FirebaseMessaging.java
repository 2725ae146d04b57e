// Stand-in for Firebase Messaging (not served by the registry): no cloud connection, no proxied notifications.
package com.google.firebase.messaging;

import android.content.Context;

import java.util.concurrent.Executor;

import messaging.MessagingRpc;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /** The application context. */
    public final Context c;

    /** The cloud client calls. */
    public final MessagingRpc d;

    /** Executor for listener callbacks: runs them at once. */
    public final Executor g = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private FirebaseMessaging(Context context) {
        this.c = context;
        this.d = new MessagingRpc();
    }

    /**
     * Unlike Firebase's getInstance(), which takes no argument, this one needs a context.
     */
    public static synchronized FirebaseMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether notifications proxied by the system are handled: never here. */
    public boolean f() {
        return false;
    }
}
