package actions;

import diary.DiaryDayFragment;

/**
 * Runs on the main thread what a timer task posted; kind selects the target:
 * 4: the weather timeout of a DiaryDayFragment in child-event mode: no entry came, so there is
 * none, and the day goes on with pregnancy.
 */
public final class WeatherAction implements Runnable {
    public final Object target;
    public final int kind;

    public WeatherAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // target is the fragment's TimeoutTask, not the fragment itself.
                DiaryDayFragment fragment = ((DiaryDayFragment.TimeoutTask) target).fragment;
                fragment.weather = null;
                if (fragment.timeoutTimer != null) {
                    // Cancelled so no further task of this timer runs once the timeout is handled.
                    fragment.timeoutTimer.cancel();
                }
                // Marked loaded with no weather, so the day goes on without waiting for an entry.
                fragment.weatherLoaded = true;
                fragment.subscribePregnancy();
                return;
            }
            default:
                // Only kind 4 is handled; any other kind is a programming error.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
