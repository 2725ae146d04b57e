/*
 * Collects paths for removal in two reads: when the first snapshot arrives, it reads a node under
 * "drnk" chosen by userId and then nodeKey. It maps each child key of that read to null under
 * "drnk/", and each child key of the first snapshot to null under "drnk-i/". The combined map goes
 * to RemoteLogger.getUserReference().v in one call, after which activity.setupContent runs; an
 * error in either read is logged and reported through onDeleteFailed.
 */
package com.valrato.water.alarm.ui.pref;

import F5.i_2;
import F5.m_2;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Iterator;

import remote.RemoteLogger;
import s5.b_2;
import s5.c_2;
import s5.d_2;
import s5.g_2;
import s5.p_2;
import storage.PreferenceReader;

public final class DeleteDataListener implements p_2 {
    public final DeleteDataActivity activity;
    public final String userId;

    public final String nodeKey;

    public DeleteDataListener(DeleteDataActivity activity, String userId, String nodeKey) {
        this.activity = activity;
        this.userId = userId;
        this.nodeKey = nodeKey;
    }

    @Override
    public final void C(c_2 dataSnapshot) {
        // The inner listener captures the outer snapshot, so the two key sets are only combined
        // once this second read answers; the reference is built from the FirebaseAuth instance and
        // "drnk", then narrowed by userId and nodeKey.
        PreferenceReader.getReference(FirebaseAuth.getInstance().f, "drnk").n(this.userId).f(this.nodeKey).c(new p_2() {

            @Override
            public final void C(c_2 innerSnapshot) {

                HashMap<String, Object> updateData = new HashMap<>();

                // queue removal of the entries found by the query above
                b_2 innerChildren = innerSnapshot.b();
                Iterator<m_2> it = innerChildren.c;
                while(it.hasNext()) {

                    m_2 entry = it.next();

                    g_2 keyRef = innerChildren.d.b.q(entry.a.c);

                    i_2.e(entry.b);
                    updateData.put("drnk/" + keyRef.r(), null);
                }

                // queue removal of the entries passed to this listener
                b_2 children = dataSnapshot.b();
                Iterator<m_2> entries = children.c;
                while(entries.hasNext()) {
                    m_2 entry = entries.next();
                    g_2 keyRef = children.d.b.q(entry.a.c);
                    i_2.e(entry.b);
                    updateData.put("drnk-i/" + keyRef.r(), null);
                }
                // Both prefixes travel in this one map; if neither snapshot has children the map
                // is empty, yet it is still passed on and setupContent still runs.
                RemoteLogger.getUserReference().v(updateData);
                activity.setupContent();
            }

            @Override
            public final void b(d_2 error) {
                com.google.android.play.core.appupdate.d_2.o(error.b());
                activity.onDeleteFailed(null);
            }
        });
    }

    @Override
    public final void b(d_2 error) {
        com.google.android.play.core.appupdate.d_2.o(error.b());
        activity.onDeleteFailed(null);
    }
}
