package app.dashboard;

import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;
import com.valrato.water.alarm.ui.team.friend.FriendDetailActivity;

import java.util.Iterator;
import java.util.Timer;

/**
 * Serves two owners. kind 0 needs an ExportFragment as target, and any other kind a
 * FriendDetailActivity; otherwise the cast fails.
 */
public final class FriendLoadCallback implements s5.p_2 {
    public final int kind;
    public final Object target;

    public FriendLoadCallback(Object obj, int i) {
        kind = i;
        target = obj;
    }

    @Override
    public final void C(s5.c_2 dataSnapshot) {
        switch (kind) {
            case 0:
                s5.b_2 set = dataSnapshot.b();
                while (true) {
                    Iterator it = set.c;
                    if (!it.hasNext()) {
                        break;
                    }
                    F5.m_2 resultEntry = (F5.m_2) it.next();
                    ExportFragment exportFragment = (ExportFragment) this.target;
                    s5.g_2 reference = set.d.b.q(resultEntry.a.c);
                    s5.c_2 dataSnapshot2 = new s5.c_2(reference, F5.i_2.e(resultEntry.b));
                    // Entries are keyed by child key, so a repeated key keeps the last entry.
                    exportFragment.friendEntriesByKey.put(reference.r(), dataSnapshot2);
                }
                // Runs after all children are stored, even when there are none, so the export
                // always moves on to the plan load.
                ExportFragment.loadPlan((ExportFragment) this.target);
                return;
            default:
                FriendDetailActivity friendDetailActivity = (FriendDetailActivity) this.target;
                Timer timer = friendDetailActivity.refreshTimer;
                if (timer != null) {
                    // The refresh timer is cancelled before the loaded challenge is applied.
                    timer.cancel();
                }
                friendDetailActivity.challenge = dataSnapshot.d(Challenge.class);
                FriendDetailActivity.showChallenge(friendDetailActivity);
                return;
        }
    }

    @Override
    public final void b(s5.d_2 dataError) {
        // Errors go to the same owner that kind selects for results.
        switch (kind) {
            case 0:
                ExportFragment.showExportError((ExportFragment) this.target);
                return;
            default:
                FriendDetailActivity.showLoadError((FriendDetailActivity) this.target);
                return;
        }
    }
}
