package com.valrato.water.alarm.util;

/**
 * Process-wide switch for the app's syncing: the app starts it once; the per-day partner syncs
 * (bratevel.SyncManager) run from the diary while it is started.
 */
public final class SyncManager {

    private static final SyncManager INSTANCE = new SyncManager();

    /**
     * Volatile, so a start on one thread is seen by reads on any other.
     */
    private volatile boolean started;

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        // Once started, the switch stays on for the life of the process.
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
