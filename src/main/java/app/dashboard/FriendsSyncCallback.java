package app.dashboard;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import java.util.Iterator;

public final class FriendsSyncCallback implements ValueEventListener {
    public final StatisticFragment fragment;

    public FriendsSyncCallback(StatisticFragment friendsFragment) {
        fragment = friendsFragment;
    }

    /**
     * Copies every child into sSnapshot, keyed by child key, where a repeated key keeps the
     * last entry. It then reports once, even for an empty result.
     */
    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        Iterator<DataSnapshot> set = dataSnapshot.getChildren().iterator();
        while (true) {
            Iterator it = set;
            if (it.hasNext()) {
                DataSnapshot resultEntry = (DataSnapshot) it.next();
                StatisticFragment friendsFragment = this.fragment;
                DatabaseReference reference = resultEntry.getRef();
                DataSnapshot dataSnapshot2 = resultEntry;
                friendsFragment.sSnapshot.put(reference.getKey(), dataSnapshot2);
            } else {
                StatisticFragment.loadTarget(this.fragment);
                return;
            }
        }
    }

    /**
     * On failure loadTarget is not called.
     */
    @Override
    public final void onCancelled(DatabaseError dataError) {
        this.fragment.getClass();
    }
}
