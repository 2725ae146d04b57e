package bratevel;

/**
 * Main-thread runnable; kind 0 comes from {@link GoalsSyncTask}: the goals read did not answer
 * within its second, so the sync goes on to the tracking step without a goal count.
 */
public final class GoalsRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public GoalsRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 0 has work; any other kind does nothing.
        if (kind == 0) {
            final SyncManager s = ((GoalsSyncTask) target).syncManager;
            // A sync stopped before the timeout fires must not start the tracking step.
            if (s.cancelled) {
                return;
            }
            SyncManager.startTrackingSync(s);
        }
    }
}
