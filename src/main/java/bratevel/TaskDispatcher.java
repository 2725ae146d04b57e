/*
 * Runs one of eight actions on a target cast to the type its kind expects. Kind 0, posted by
 * TrackingSyncTask, moves the sync on to startHandlerSync. Kind 2 shows a progress bar. Kind 7 and
 * any other unlisted kind load the statistics target of a fragment owner. The remaining kinds call
 * into odd-named types as they stand.
 */
package bratevel;

import androidx.core.widget.ContentLoadingProgressBar;

import app.dashboard.FriendsLoadTask;
import app.dashboard.StatisticFragment;

import com.applovin.exoplayer2.ui.f_2;
import com.google.firebase.installations.a_2;
import com.monetization.ads.mediation.banner.d_2;
import com.monetization.ads.mediation.banner.e_2;

public final class TaskDispatcher implements Runnable {

    public final int kind;
    public final Object target;

    public TaskDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Reached when the one-second tracking fallback fires. In that case totalIntake
                // keeps the 0 set by startTrackingSync unless SummaryListener stored a value
                // first.
                TrackingSyncTask obj0 = (TrackingSyncTask) target;
                SyncManager.startHandlerSync(obj0.syncManager);
                break;
            case 1:
                a_2 obj1 = (a_2) target;
                obj1.c();
                break;
            case 2:
                ContentLoadingProgressBar obj2 = (ContentLoadingProgressBar) target;
                System.currentTimeMillis();
                // 0 is View.VISIBLE.
                obj2.setVisibility(0);
                break;
            case 3:
                f_2 obj3 = (f_2) target;
                obj3.b();
                break;
            case 4:
                d_2 obj4 = (d_2) target;
                e_2.b(obj4);
                break;
            case 5:
                com.vungle.ads.j_2 obj5 = (com.vungle.ads.j_2) target;
                com.vungle.ads.j_2.a.d(obj5);
                break;
            case 6:
                com.vungle.ads.internal.presenter.f_2 obj6 = (com.vungle.ads.internal.presenter.f_2) target;
                com.vungle.ads.internal.presenter.f_2.f(obj6);
                break;
            default:
                FriendsLoadTask obj7 = (FriendsLoadTask) target;
                StatisticFragment.loadTarget(obj7.owner);
                break;
        }
    }
}
