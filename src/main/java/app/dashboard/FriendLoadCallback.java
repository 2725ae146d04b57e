/*
 * Receives one single-value read and dispatches on kind: kind 0 serves ExportFragment's friends
 * stage, and any other kind serves FriendDetailActivity's challenge load. The target is cast to
 * the class its kind expects, so a mismatched pair fails with ClassCastException.
 */
package app.dashboard;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;
import com.valrato.water.alarm.ui.team.friend.FriendDetailActivity;

import java.util.Iterator;
import java.util.Timer;

public final class FriendLoadCallback implements ValueEventListener {
    /**
     * Selects the branch in both callbacks and must agree with the target's class.
     */
    public final int kind;
    public final Object target;

    public FriendLoadCallback(Object obj, int i) {
        kind = i;
        target = obj;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        switch (kind) {
            case 0:
                // Copies each child into friendEntriesByKey under its key. An empty result still
                // moves on to loadPlan.
                Iterator<DataSnapshot> set = dataSnapshot.getChildren().iterator();
                while (true) {
                    Iterator it = set;
                    if (!it.hasNext()) {
                        break;
                    }
                    DataSnapshot resultEntry = (DataSnapshot) it.next();
                    ExportFragment exportFragment = (ExportFragment) this.target;
                    DatabaseReference reference = resultEntry.getRef();
                    DataSnapshot dataSnapshot2 = resultEntry;
                    exportFragment.friendEntriesByKey.put(reference.getKey(), dataSnapshot2);
                }
                ExportFragment.loadPlan((ExportFragment) this.target);
                return;
            default:
                FriendDetailActivity friendDetailActivity = (FriendDetailActivity) this.target;
                // The pending refresh timer is stopped before the challenge is stored and shown.
                Timer timer = friendDetailActivity.refreshTimer;
                if (timer != null) {
                    timer.cancel();
                }
                // getValue yields null when the snapshot holds no data.
                friendDetailActivity.challenge = dataSnapshot.getValue(Challenge.class);
                FriendDetailActivity.showChallenge(friendDetailActivity);
                return;
        }
    }

    @Override
    public final void onCancelled(DatabaseError dataError) {
        switch (kind) {
            case 0:
                // A failed read ends the export with its error message.
                ExportFragment.showExportError((ExportFragment) this.target);
                return;
            default:
                FriendDetailActivity.showLoadError((FriendDetailActivity) this.target);
                return;
        }
    }
}
