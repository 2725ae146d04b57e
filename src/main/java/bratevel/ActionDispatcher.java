/*
 * Runs one of five actions on a target cast to the type its kind expects, and timer tasks such as
 * TargetSyncTask post it to the main thread. Kind 0 resumes the sync with startTargetSync. Kind 1
 * stops a diary day from waiting for nursing data. Kind 3 moves focus to a view, and any kind
 * above 3 refreshes a profile fragment.
 */
package bratevel;

import android.view.View;

import diary.DiaryDayFragment;
import diary.DiaryView;

import profile.ProfileFragment;

public final class ActionDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public ActionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // A target of the wrong type throws ClassCastException here, when the dispatcher runs, not
        // when it is built.
        switch (kind) {
            case 0:
                TargetSyncTask obj0 = (TargetSyncTask) target;
                SyncManager.startTargetSync(obj0.syncManager);
                break;
            case 1:
                DiaryDayFragment.TimeoutTask obj1 = (DiaryDayFragment.TimeoutTask) target;
                final DiaryDayFragment f = obj1.fragment;
                // Nursing is dropped and marked as loaded, and the timer is cancelled, so the page
                // is not left waiting for it.
                f.nursing = null;
                if (f.timeoutTimer != null) {
                    f.timeoutTimer.cancel();
                }
                f.nursingLoaded = true;
                if (f.timeoutTimer != null) {
                    f.timeoutTimer.cancel();
                }
                // The current page is only told that all data is loaded while the fragment is
                // resumed, as when nursing arrives in time.
                if (f.resumed) {
                    final DiaryView v = f.getCurrentPageFragment();
                    if (v != null) {
                        v.onDataCleared();
                    }
                }
                break;
            case 2:
                com.vungle.ads.t_2 obj2 = (com.vungle.ads.t_2) target;
                com.vungle.ads.t_2.b.e(obj2);
                break;
            case 3:
                View obj3 = (View) target;
                obj3.requestFocus();
                break;
            default:
                ProfileFragment.RefreshTask obj4 = (ProfileFragment.RefreshTask) target;
                ProfileFragment.refresh(obj4.fragment);
                break;
        }
    }
}
