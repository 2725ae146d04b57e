// Stand-in for Firebase's shared executors (com.google.firebase.concurrent; firebase-common is not served): one scheduled executor made on first use.
package com.google.firebase.concurrent;

import app.deferred.ValueProvider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ExecutorsRegistrar {

    private static ScheduledExecutorService scheduler;

    /** The shared scheduled executor, made on first use. */
    public static final ValueProvider<ScheduledExecutorService> a = new ValueProvider<ScheduledExecutorService>() {
        @Override
        public ScheduledExecutorService get() {
            synchronized (ExecutorsRegistrar.class) {
                if (scheduler == null) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
                return scheduler;
            }
        }
    };
}
