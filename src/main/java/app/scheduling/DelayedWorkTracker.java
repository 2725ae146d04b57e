/*
 * Keeps a scheduler, a clock and an empty map of runnables, with a prefixed log tag. The
 * constructor only stores the first two.
 */
package app.scheduling;

import app.time.Clock;

import androidx.work.Logger;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    public final CupSize scheduler;
    public final Clock clock;
    public final HashMap runnables = new HashMap<>();
    public DelayedWorkTracker(CupSize scheduler, Clock clock) {
        this.scheduler = scheduler;
        this.clock = clock;
    }
}
