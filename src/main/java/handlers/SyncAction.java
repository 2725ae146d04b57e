package handlers;

import diary.DiaryDayFragment;

/**
 * Runs on the main thread what a timer task posted; kind selects the target:
 * 2: the pregnancy timeout of a DiaryDayFragment in child-event mode: no entry came, so there is
 * none, and the day goes on with nursing.
 */
public final class SyncAction implements Runnable {
    public final Object target;
    public final int kind;

    public SyncAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                DiaryDayFragment fragment = ((DiaryDayFragment.TimeoutTask) target).fragment;
                // Cleared before pregnancyLoaded is set, so whoever reads the flag finds an empty
                // result rather than an earlier value.
                fragment.pregnancy = null;
                // Cancelling stops the timer from posting a second timeout; the timer is null when
                // none was started.
                if (fragment.timeoutTimer != null) {
                    fragment.timeoutTimer.cancel();
                }
                fragment.pregnancyLoaded = true;
                fragment.subscribeNursing();
                return;
            }
            default:
                // A kind without a case fails loudly instead of being ignored.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
