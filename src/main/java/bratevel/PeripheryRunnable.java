package bratevel;

import app.alarm.PeripheryUpdater;

/**
 * Runnable posted by kind. Kind 11 is the work of a started {@link PeripheryUpdater} on its own
 * thread: it runs the steps of the updater's bundle for the session, then stops the updater (which
 * ends the thread) and reports done once.
 */
public final class PeripheryRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public PeripheryRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 11) {
            final PeripheryUpdater updater = (PeripheryUpdater) target;
            PeripheryUpdater.handleAction(updater.appContext, updater.extras, updater.session);
            // The updater is stopped before the callback, so onDone sees it already stopped.
            updater.stop();
            final PeripheryUpdater.Callback callback = updater.callback;
            // The field is cleared before onDone, so a second run reports nothing and done is told
            // at most once.
            updater.callback = null;
            if (callback != null) {
                callback.onDone();
            }
        }
    }
}
